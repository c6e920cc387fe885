/*
 * Holds one Hitori puzzle drawn from HitoriBank and the player's mark for each cell, all kept as
 * Compose state so the UI redraws on change. The constructor picks the grid size from the
 * difficulty and a bank entry from the seed. tap cycles a cell's mark, and hint corrects or
 * extends the black cells. revealSolution and reset overwrite every mark. The puzzle counts as
 * solved only when the set of black cells equals the stored answer, so circles never affect the
 * result.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

class HitoriEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {

    enum class Mark { NONE, BLACK, CIRCLE }

    val n: Int
    /** Cell numbers, row by row. */
    val clues: List<List<Int>>
    private val solution: Set<Int>
    val marks: SnapshotStateList<Mark> = mutableStateListOf()

    override var usedHint by mutableStateOf(false)
        private set
    var wrongCount by mutableStateOf(0)
        private set
    override var solutionShown by mutableStateOf(false)
        private set

    init {
        val size = when (difficulty) {
            Difficulty.EASY -> 5
            Difficulty.MEDIUM -> 6
            // HARD falls back to the 6-by-6 bank when HitoriBank reports no 7-by-7 puzzles.
            Difficulty.HARD -> if (HitoriBank.has(7)) 7 else 6
        }
        val bank = HitoriBank.bank(size)
        // The seed is taken modulo the bank size, so with 10 entries seed 23 picks entry 3, and
        // the same seed and difficulty always load the same puzzle.
        val e = bank[(seed % bank.size.toULong()).toInt()]
        n = size
        clues = e.clues
        solution = e.blacks
        // One mark per cell, indexed row * n + column, all starting empty.
        repeat(n * n) { marks.add(Mark.NONE) }
    }

    val playerBlacks: Set<Int>
        get() = marks.indices.filter { marks[it] == Mark.BLACK }.toSet()

    override val isSolved: Boolean
        get() = playerBlacks == solution

    override val errorCount: Int
        get() = wrongCount

    fun tap(index: Int) {
        if (isSolved || index !in marks.indices) return
        marks[index] = when (marks[index]) {
            Mark.NONE -> Mark.BLACK
            Mark.BLACK -> Mark.CIRCLE
            Mark.CIRCLE -> Mark.NONE
        }
        Haptics.tap()
        if (isSolved) {
            Haptics.correct()
            SoundPlayer.correct()
        }
    }

    override fun hint() {
        if (isSolved) return
        usedHint = true
        // A wrongly blackened cell is fixed first: it becomes a circle and counts as an error.
        // Only when there is none does the hint add a missing black cell, lowest index first.
        marks.indices.firstOrNull { marks[it] == Mark.BLACK && it !in solution }?.let {
            marks[it] = Mark.CIRCLE
            wrongCount += 1
            Haptics.tap()
            return
        }
        solution.sorted().firstOrNull { marks[it] != Mark.BLACK }?.let {
            marks[it] = Mark.BLACK
            Haptics.tap()
            if (isSolved) {
                Haptics.correct()
                SoundPlayer.correct()
            }
        }
    }

    override val canReveal: Boolean
        get() = true

    override fun revealSolution() {
        for (i in marks.indices) marks[i] = if (i in solution) Mark.BLACK else Mark.NONE
        solutionShown = true
    }

    override fun reset() {
        for (i in marks.indices) marks[i] = Mark.NONE
        usedHint = false
        wrongCount = 0
        solutionShown = false
    }

    override fun check(): Boolean = isSolved

    override val statusText: String?
        get() = null
}
