/*
 * Runs a Schulte table: the numbers 1..total are shuffled by the seed into cells, and the player
 * taps them in ascending order. next holds the number expected; a correct tap advances it and
 * clears any hint, while a wrong tap toggles wrongFlash and counts an error. hint() marks the cell
 * holding next, and reset() reshuffles from the same seed.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffledSwift
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/// Schulte table — tap 1..N in order. Shuffled by the seed; a wrong tap flashes and counts as
/// an error.
/// All state is backed by Compose `mutableStateOf`.
class SchulteEngine(private val seed: ULong, difficulty: Difficulty) : DailyGameEngine {

    val total: Int
    val side: Int

    var cells by mutableStateOf<List<Int>>(emptyList())
        private set
    var next by mutableStateOf(1)
        private set
    var hintCell by mutableStateOf<Int?>(null)
        private set
    override var usedHint by mutableStateOf(false)
        private set
    var wrongCount by mutableStateOf(0)
        private set
    var wrongFlash by mutableStateOf(false)
        private set

    /**
     * With side 4, total is 16, so the table is solved once tapping 16 moves next to 17.
     */
    override val isSolved get() = next > total
    override val errorCount get() = wrongCount
    /**
     * Numbers are tapped strictly in order, so a cell whose number is below next has already been
     * found.
     */
    fun isFound(index: Int) = cells[index] < next
    override val statusText get() = "${next - 1}/$total"

    fun tap(index: Int) {
        if (isSolved) return
        if (cells[index] == next) {
            next += 1
            hintCell = null
            Haptics.correct()
            SoundPlayer.correct()
        } else {
            // The flag is toggled rather than set to true, so every wrong tap changes its value,
            // even two in a row.
            wrongFlash = !wrongFlash
            wrongCount += 1
            Haptics.error()
            SoundPlayer.wrong()
        }
    }

    override fun hint() {
        if (isSolved) return
        val idx = cells.indexOf(next)
        if (idx < 0) return
        hintCell = idx
        usedHint = true
    }

    override fun reset() {
        val rng = SplitMix64(seed)
        // The generator restarts from the same seed as in init, so a reset shuffles the same
        // source list with the same sequence.
        cells = (1..total).toList().shuffledSwift(rng)
        next = 1
        hintCell = null
        usedHint = false; wrongCount = 0; wrongFlash = false
    }

    init {
        // The difficulty sets the side: 4×4 to 6×6.
        side = when (difficulty) {
            Difficulty.EASY -> 4
            Difficulty.MEDIUM -> 5
            Difficulty.HARD -> 6
        }
        total = side * side
        val rng = SplitMix64(seed)
        cells = (1..total).toList().shuffledSwift(rng) // positions shuffled by the seed
    }
}
