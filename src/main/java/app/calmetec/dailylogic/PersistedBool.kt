/*
 * Property delegate holding a Boolean in Compose state read once from Prefs.getBool; each write
 * updates the state first, recomposing readers, then saves it through Prefs.setBool.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedBool(val key: String, default: Boolean = false) : ReadWriteProperty<Any?, Boolean> {
    private var s by mutableStateOf(Prefs.getBool(key, default))
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = s
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) { s = value; Prefs.setBool(key, value) }
}
