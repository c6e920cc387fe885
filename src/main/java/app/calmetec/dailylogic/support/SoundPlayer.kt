package app.calmetec.dailylogic.support

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

import app.calmetec.dailylogic.model.Prefs

/**
 * Short feedback tones played through the platform's tone generator (the app ships no sound
 * files), gated by the `dl.soundOn` setting, which is off by default.
 */
object SoundPlayer {
    private var tones: ToneGenerator? = null

    fun init(context: Context) {
        if (tones == null) tones = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 60) }.getOrNull()
    }

    private val enabled: Boolean get() = Prefs.getBool("dl.soundOn", false)

    private fun play(tone: Int, durationMs: Int) {
        if (enabled) tones?.startTone(tone, durationMs)
    }

    fun tap() = play(ToneGenerator.TONE_PROP_BEEP, 30)
    fun correct() = play(ToneGenerator.TONE_PROP_ACK, 120)
    fun wrong() = play(ToneGenerator.TONE_PROP_NACK, 160)
    fun win() = play(ToneGenerator.TONE_CDMA_CONFIRM, 400)
}
