/*
 * Property delegate holding an Int, default 0, in Compose state read once from Prefs.getInt;
 * writes update the state, recomposing readers, then save through Prefs.setInt.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedInt(val key: String, default: Int = 0) : ReadWriteProperty<Any?, Int> {
    private var s by mutableStateOf(Prefs.getInt(key, default))
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int = s
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) { s = value; Prefs.setInt(key, value) }
}
