package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/// Memory replay — the pattern is shown, then the board clears and the lit cells are tapped
/// from memory in the blind input phase; it grows round by round.
/// All state is backed by Compose `mutableStateOf`.
class RecallEngine(private val seed: ULong, difficulty: Difficulty) : DailyGameEngine {

    val side: Int
    val startLen: Int
    val targetLen: Int

    /// The show phase (lit cells shown) or the input phase (tapping blind).
    enum class Phase { SHOW, INPUT }

    var phase by mutableStateOf(Phase.SHOW)
        private set
    var pattern by mutableStateOf(setOf<Int>())
        private set
    var input by mutableStateOf(setOf<Int>())
        private set
    var round by mutableStateOf(0)
        private set

    // +1 each time the lit cells are shown again
    var flashToken by mutableStateOf(0)
        private set

    var wrongFlash by mutableStateOf(false)
        private set
    var wrongCount by mutableStateOf(0)
        private set
    override var usedHint by mutableStateOf(false)
        private set

    /**
     * Example: EASY runs 7 − 3 + 1 = 5 rounds, with lengths 3 through 7.
     */
    val roundsTotal get() = targetLen - startLen + 1
    val currentLen get() = startLen + round
    override val isSolved get() = round >= roundsTotal
    override val errorCount get() = wrongCount
    /**
     * Clamped so a solved game shows "5/5" rather than "6/5".
     */
    override val statusText get() = DLLoc.statusRound(minOf(round + 1, roundsTotal), roundsTotal)

    init {
        val p = when (difficulty) {
            Difficulty.EASY -> Triple(3, 3, 7)
            Difficulty.MEDIUM -> Triple(4, 3, 6)
            Difficulty.HARD -> Triple(4, 4, 8)
        }
        side = p.first; startLen = p.second; targetLen = p.third
        generate(0)
    }

    private fun generate(r: Int) {
        // Each round gets its own generator by offsetting the seed with round ×
        // 0x9E3779B97F4A7C15, so a given seed and round always rebuild the same pattern, even
        // after a reset.
        val rng = SplitMix64(seed + r.toULong() * 0x9E3779B97F4A7C15UL)
        val len = startLen + r
        val n = side * side
        val p = mutableSetOf<Int>()
        // Duplicate draws are dropped by the set, so this loops until len distinct cells exist. It
        // relies on len never exceeding side², e.g. 8 ≤ 16 on HARD.
        while (p.size < len) p.add(rng.intIn(0, n))
        pattern = p
        input = emptySet()
        phase = Phase.SHOW
        // Bumping the token tells observers to replay the flash, even when the pattern is
        // unchanged.
        flashToken++
    }

    /// Enters the blind input phase.
    fun beginInput() {
        if (!isSolved) phase = Phase.INPUT
    }

    /// Taps a cell in the input phase.
    fun tap(i: Int) {
        // A cell that is already entered is ignored, so double taps neither count nor err.
        if (phase != Phase.INPUT || isSolved || i in input) return
        if (i in pattern) {
            input = input + i
            SoundPlayer.correct()
            if (input == pattern) advanceRound()
        } else {
            // Toggling rather than setting true gives observers a fresh change on every miss,
            // including back-to-back ones.
            wrongFlash = !wrongFlash
            wrongCount += 1
            Haptics.error()
            SoundPlayer.wrong()
            // A miss clears the partial input; the whole pattern must be re-entered after the
            // replay.
            input = emptySet()
            phase = Phase.SHOW
            flashToken++ // wrong → show the pattern once more
        }
    }

    private fun advanceRound() {
        Haptics.correct()
        round += 1
        // The pattern is not regenerated after the last round, so the final pattern stays in
        // place.
        if (!isSolved) generate(round)
    }

    override fun hint() {
        if (phase != Phase.INPUT) return
        // Reveals the lowest-numbered missing cell, so repeated hints fill the pattern in
        // ascending order.
        val remaining = pattern.subtract(input).minOrNull() ?: return
        input = input + remaining
        usedHint = true
        if (input == pattern) advanceRound()
    }

    override fun reset() {
        round = 0
        usedHint = false; wrongCount = 0; wrongFlash = false
        generate(0)
    }
}
