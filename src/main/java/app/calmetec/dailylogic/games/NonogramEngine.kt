package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64

/** 8×8 Nonogram: a seeded random picture whose row and column runs are the clues. */
class NonogramEngine(seed: ULong, val difficulty: Difficulty) : DailyGameEngine {

    enum class CellMark { EMPTY, FILLED, CROSSED }
    enum class Mode { FILL, MARK }

    private val picture: List<List<Boolean>>
    /** Runs of filled cells per line, in order; a line with no filled cell reads [0]. */
    val rowClues: List<List<Int>>
    val colClues: List<List<Int>>
    /**
     * Empty only until init fills it; isSolved returns false for this state.
     */
    var cells by mutableStateOf<List<List<CellMark>>>(emptyList()); private set
    var mode by mutableStateOf(Mode.FILL); private set
    override var usedHint by mutableStateOf(false); private set
    override var solutionShown by mutableStateOf(false); private set

    init {
        // Denser pictures give longer runs, which leave less to guess: EASY is the densest.
        val percent = when (difficulty) { Difficulty.EASY -> 65; Difficulty.MEDIUM -> 55; Difficulty.HARD -> 45 }
        val rng = SplitMix64(seed)
        // One draw per cell in row-major order, so the same seed and difficulty give the same picture.
        picture = List(SIZE) { List(SIZE) { rng.nextInt(100) < percent } }
        rowClues = picture.map { runs(it) }
        // Columns are read top to bottom, the same way the solve check reads them.
        colClues = (0 until SIZE).map { c -> runs(picture.map { it[c] }) }
        cells = List(SIZE) { List(SIZE) { CellMark.EMPTY } }
    }

    fun pickMode(m: Mode) { mode = m }

    fun tap(r: Int, c: Int) {
        // Taps after the solve, or outside 0..7, do nothing.
        if (isSolved || r !in 0 until SIZE || c !in 0 until SIZE) return
        val target = if (mode == Mode.FILL) CellMark.FILLED else CellMark.CROSSED
        // Tapping a cell that already holds the current mode's mark clears it; otherwise the mark
        // is replaced, so a cross turns into a fill directly.
        val newVal = if (cells[r][c] == target) CellMark.EMPTY else target
        // A new nested list is built on every tap, so the state write sees a new value. The rows
        // are never changed in place.
        cells = cells.mapIndexed { ri, row -> row.mapIndexed { ci, m -> if (ri == r && ci == c) newVal else m } }
    }

    /**
     * Solved when the filled cells give every row and column clue; crosses count as empty, and a
     * different picture with the same clues is accepted too.
     */
    override val isSolved: Boolean get() {
        // This guard covers the moment before init has filled cells.
        if (cells.isEmpty()) return false
        val filled = cells.map { row -> row.map { it == CellMark.FILLED } }
        return filled.map { runs(it) } == rowClues &&
            (0 until SIZE).map { c -> runs(filled.map { it[c] }) } == colClues
    }

    /**
     * A Nonogram can always be revealed.
     */
    override val canReveal: Boolean get() = true

    override fun revealSolution() {
        // The reveal shows only fills; any crosses the player made are dropped.
        cells = picture.map { row -> row.map { if (it) CellMark.FILLED else CellMark.EMPTY } }
        solutionShown = true
    }

    override fun reset() {
        cells = List(SIZE) { List(SIZE) { CellMark.EMPTY } }
        mode = Mode.FILL
        // Restart also clears the hint and reveal flags, so a restarted game counts as unaided.
        usedHint = false; solutionShown = false
    }

    override fun hint() {
        if (isSolved) return
        // The hint works on a mutable copy, and cells is replaced once at the end.
        val m = cells.map { it.toMutableList() }
        // A wrong fill is turned into a cross first; only when none remains does a hint fill the
        // first missing cell of the picture, scanning row by row.
        val spot = (0 until SIZE * SIZE).firstOrNull { m[it / SIZE][it % SIZE] == CellMark.FILLED && !picture[it / SIZE][it % SIZE] }
            ?: (0 until SIZE * SIZE).firstOrNull { m[it / SIZE][it % SIZE] != CellMark.FILLED && picture[it / SIZE][it % SIZE] }
            ?: return
        val r = spot / SIZE; val c = spot % SIZE
        // A spot from the first scan is a wrong fill and becomes a cross. A spot from the second
        // scan becomes a fill.
        m[r][c] = if (picture[r][c]) CellMark.FILLED else CellMark.CROSSED
        cells = m.map { it.toList() }
        usedHint = true
    }

    companion object {
        const val SIZE = 8

        /** Lengths of the runs of true cells, in order; [0] for a line with none. */
        private fun runs(line: List<Boolean>): List<Int> {
            val out = mutableListOf<Int>()
            var run = 0
            for (on in line) {
                // An unfilled cell closes the current run. For example [T, T, F, T] gives [2, 1].
                if (on) run++ else if (run > 0) { out.add(run); run = 0 }
            }
            if (run > 0) out.add(run)
            // A line with no filled cell reads [0], never an empty list, to match the clue format.
            return out.ifEmpty { listOf(0) }
        }
    }
}
