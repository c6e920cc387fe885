/*
 * Property delegate holding a string set in Compose state, with no default of its own; Compose
 * sees a change only when a new set is assigned, which is also saved.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedStringSet(val key: String) : ReadWriteProperty<Any?, Set<String>> {
    private var s by mutableStateOf(Prefs.getStringSet(key))
    override fun getValue(thisRef: Any?, property: KProperty<*>): Set<String> = s
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Set<String>) { s = value; Prefs.setStringSet(key, value) }
}
