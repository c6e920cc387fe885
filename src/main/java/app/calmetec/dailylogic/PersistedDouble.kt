/*
 * Property delegate holding a Double in Compose state; each write updates the state, recomposing
 * readers, then saves it via Prefs.setDouble.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PersistedDouble(val key: String, val default: Double) : ReadWriteProperty<Any?, Double> {
    /**
     * Prefs.getDouble is only consulted when a "$key.bits" entry exists; otherwise the state
     * starts at default.
     */
    private var s by mutableStateOf(if (Prefs.has("$key.bits")) Prefs.getDouble(key, default) else default)
    override fun getValue(thisRef: Any?, property: KProperty<*>): Double = s
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Double) { s = value; Prefs.setDouble(key, value) }
}
