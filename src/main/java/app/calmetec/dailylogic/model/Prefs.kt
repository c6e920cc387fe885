package app.calmetec.dailylogic.model

import android.content.Context
import android.content.SharedPreferences

/**
 * Thin SharedPreferences facade. init(context) must be called before any access;
 * until then reads return their defaults and writes are dropped.
 */
object Prefs {

    /**
     * Null until init(); every accessor short-circuits on null, so reads before init yield
     * defaults and writes are silently lost.
     */
    private var sp: SharedPreferences? = null

    /** Calls after the first are no-ops, so re-init is safe. */
    fun init(context: Context) {
        if (sp == null) {
            // applicationContext is stored rather than the passed context, so an Activity is never
            // retained by this singleton.
            sp = context.applicationContext.getSharedPreferences("dl.prefs", Context.MODE_PRIVATE)
        }
    }

    /** True once the store has been initialized. */
    fun isReady(): Boolean = sp != null

    // --- key presence ---

    fun has(key: String): Boolean = sp?.contains(key) ?: false

    // --- Boolean ---

    fun getBool(key: String, default: Boolean = false): Boolean = sp?.getBoolean(key, default) ?: default

    fun setBool(key: String, value: Boolean) {
        sp?.edit()?.putBoolean(key, value)?.apply()
    }

    // --- Int ---

    fun getInt(key: String, default: Int = 0): Int = sp?.getInt(key, default) ?: default

    fun setInt(key: String, value: Int) {
        sp?.edit()?.putInt(key, value)?.apply()
    }

    // --- Double (no native putDouble: stored as raw-bit Long) ---

    fun getDouble(key: String, default: Double = 0.0): Double {
        val s = sp ?: return default
        // The default is encoded to raw bits and back, so an absent key returns exactly the
        // caller's default, including NaN payloads.
        return Double.fromBits(s.getLong("$key.bits", default.toRawBits()))
    }

    fun setDouble(key: String, value: Double) {
        // Values live under "<key>.bits", so has(key) and remove(key) with the bare key do not see
        // a stored double.
        sp?.edit()?.putLong("$key.bits", value.toRawBits())?.apply()
    }

    // --- Long ---

    fun getLong(key: String, default: Long = 0L): Long = sp?.getLong(key, default) ?: default

    fun setLong(key: String, value: Long) {
        sp?.edit()?.putLong(key, value)?.apply()
    }

    // --- String set ---

    fun getStringSet(key: String): Set<String> {
        val s = sp ?: return emptySet()
        val current = s.getStringSet(key, emptySet()) ?: return emptySet()
        // Returns a copy because the set handed out by SharedPreferences must not be modified by
        // callers.
        return current.toSet()
    }

    fun setStringSet(key: String, value: Set<String>) {
        sp?.edit()?.putStringSet(key, value)?.apply()
    }

    // --- String ---

    fun getString(key: String, default: String? = null): String? {
        val s = sp ?: return default
        return s.getString(key, default)
    }

    fun setString(key: String, value: String?) {
        // Passing null removes the key, so a later getString returns the caller's default.
        sp?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        sp?.edit()?.remove(key)?.apply()
    }
}
