/*
 * Property delegate holding a String in Compose state; a null from Prefs.getString starts it at
 * default, which is not written back until the first assignment.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedString(val key: String, val default: String) : ReadWriteProperty<Any?, String> {
    private var s by mutableStateOf(Prefs.getString(key) ?: default)
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = s
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) { s = value; Prefs.setString(key, value) }
}
