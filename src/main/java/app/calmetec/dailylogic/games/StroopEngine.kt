/*
 * Plays a seeded color-word Stroop game: the init block generates a fixed list of rounds, `answer`
 * moves through them, and `hint` marks the current round's ink color. Each round pairs a word
 * color with a different ink color, and all rounds are built up front from the seed and
 * difficulty. Compose state holds the index, mistakes and highlight, so the UI can observe changes
 * to them.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/** Stroop — pick the *ink* color, not the word. */
class StroopEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    /**
     * Both values are indices into `colorHex` and `colorName`, always below `colorCount`.
     */
    data class Round(val wordColor: Int, val inkColor: Int)

    var index by mutableStateOf(0); private set
    /**
     * Each miss flips this value rather than setting it to true, so two misses in a row still
     * produce two observable changes.
     */
    var wrongFlash by mutableStateOf(false); private set
    var wrongCount by mutableStateOf(0); private set

    private var usedHintFlag by mutableStateOf(false)

    /**
     * Rounds use only the first 4, 5 or 6 entries of the companion color lists.
     */
    val colorCount: Int = when (difficulty) {
        Difficulty.EASY -> 4; Difficulty.MEDIUM -> 5; Difficulty.HARD -> 6
    }
    val rounds: List<Round>

    init {
        val n = when (difficulty) {
            Difficulty.EASY -> 12; Difficulty.MEDIUM -> 12; Difficulty.HARD -> 15
        }
        val rng = SplitMix64(seed)
        // The ink color is re-rolled until it differs from the word.
        rounds = List(n) {
            val word = rng.intIn(0, colorCount)
            var ink = rng.intIn(0, colorCount)
            // Redrawing guarantees that no round shows a word in its own ink color.
            while (ink == word) ink = rng.intIn(0, colorCount)
            Round(wordColor = word, inkColor = ink)
        }
    }

    /**
     * This becomes null once every round is answered, which turns `answer` and `hint` into no-ops.
     */
    val current: Round? get() = rounds.getOrNull(index)
    override val usedHint: Boolean get() = usedHintFlag
    override val isSolved: Boolean get() = index >= rounds.size
    override val errorCount: Int get() = wrongCount
    /**
     * The `minOf` clamp keeps the display at 12 of 12 after solving, instead of showing 13 of 12.
     */
    override val statusText: String get() = DLLoc.statusRound(minOf(index + 1, rounds.size), rounds.size)
    val highlighted: Int? get() = _highlighted                    // ink color highlighted by a hint
    private var _highlighted by mutableStateOf<Int?>(null)

    fun color(i: Int): Color = dlColor(colorHex[i])
    fun name(i: Int): String = L(colorName[i])

    fun answer(colorIndex: Int) {
        val r = current ?: return
        if (colorIndex == r.inkColor) {
            index++
            _highlighted = null
            Haptics.correct(); SoundPlayer.correct()
        } else {
            wrongFlash = !wrongFlash; wrongCount++
            Haptics.error(); SoundPlayer.wrong()
        }
    }

    override fun hint() { val r = current ?: return; _highlighted = r.inkColor; usedHintFlag = true }
    /**
     * The rounds are not regenerated, so a reset replays the same sequence.
     */
    override fun reset() { index = 0; _highlighted = null; usedHintFlag = false; wrongCount = 0; wrongFlash = false }

    companion object {
        val colorHex = listOf(0xF4603EL, 0x5A57E6L, 0x1FC94CL, 0xF2C200L, 0x9C3FA0L, 0xF08A2EL)
        val colorName = listOf("Red", "Blue", "Green", "Yellow", "Purple", "Orange")
    }
}
