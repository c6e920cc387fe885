/*
 * Plays short vibrations on the device vibrator when the haptics setting is on. Call init first to
 * resolve the vibrator; until then every effect does nothing. Each public effect checks the
 * setting, then passes a duration and amplitude down to the platform API for the running version.
 */
package app.calmetec.dailylogic.support

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import app.calmetec.dailylogic.model.Prefs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Light tactile feedback, gated by the `dl.hapticsOn` setting.
 */
object Haptics {
    private var vibrator: Vibrator? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    fun init(context: Context) {
        // API 31+ gets the default vibrator through VibratorManager; older versions use the
        // deprecated vibrator service.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    /**
     * A missing setting counts as on, so haptics are enabled by default.
     */
    private val enabled: Boolean
        get() = if (Prefs.has("dl.hapticsOn")) Prefs.getBool("dl.hapticsOn", true) else true

    private fun vibrate(durationMs: Long, amplitude: Int) {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The requested amplitude is used only when the hardware supports amplitude control;
            // otherwise the system default applies.
            val amp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && v.hasAmplitudeControl())
                amplitude else VibrationEffect.DEFAULT_AMPLITUDE
            v.vibrate(VibrationEffect.createOneShot(durationMs, amp))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(durationMs)
        }
    }

    /** A soft generic tap. */
    fun tap() { if (enabled) vibrate(12, 90) }

    /** A success / start confirm. */
    fun success() { if (enabled) vibrate(22, 160) }

    /** A correct answer — same as success. */
    fun correct() { if (enabled) vibrate(22, 160) }

    /** A stronger tick followed by a softer second one. */
    fun celebrate() {
        if (!enabled) return
        vibrate(22, 200)
        // The softer second tick fires 130 ms later on the background scope, so the caller isn't
        // blocked.
        scope.launch { delay(130); vibrate(16, 130) }
    }

    /** A sharper double tick. */
    fun error() {
        if (!enabled) return
        val v = vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Waveform of no initial wait, 18 ms on, 60 ms off and 18 ms on; -1 means it doesn't
            // repeat.
            v.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 18, 60, 18), -1))
        else {
            @Suppress("DEPRECATION") v.vibrate(longArrayOf(0, 18, 60, 18), -1)
        }
    }
}
