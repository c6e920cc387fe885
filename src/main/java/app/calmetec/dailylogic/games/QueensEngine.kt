/*
 * Runs one 7×7 Queens puzzle. The seed picks a layout from a fixed bank, and a number of solution
 * queens set by difficulty are pre-placed as givens. The player's marks are a read-only grid held
 * in Compose state. Every change builds a new grid and assigns it, so observers recompose. Taps
 * toggle the current tool's mark on cells that are not givens. isSolved checks the rules against
 * the marks instead of comparing them with the stored solution. Hint, reveal and reset rebuild the
 * grid from the solution and givens, and they update the flags the host reads through
 * DailyGameEngine.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.shuffledSwift
import app.calmetec.dailylogic.model.SplitMix64

import kotlin.math.abs

/** 7×7 Queens bank: one queen per row/col/colour-region with no two touching. */
internal class QueensEngine(
    seed: ULong,
    val difficulty: Difficulty,
) : DailyGameEngine {

    enum class Tool { QUEEN, CROSS }
    enum class Mark { NONE, QUEEN, CROSS }

    /**
     * Colour-region id of each cell, indexed [row][col]; a solved board needs seven distinct ids
     * among its queens.
     */
    val regions: List<List<Int>>
    private val solution: List<Int>   // per-row column of the solution queen
    val givens: Set<Int>              // index r*7+c (column equals solution[r])
    var marks by mutableStateOf<List<List<Mark>>>(emptyList()); private set
    var tool by mutableStateOf(Tool.QUEEN); private set

    private var usedHintState by mutableStateOf(false)
    private var solutionShownState by mutableStateOf(false)

    init {
        // Seed modulo bank size picks the puzzle; with the eight bank entries, seed 10 selects
        // index 2.
        val p = bank[(seed % bank.size.toULong()).toInt()]
        regions = p.regions; solution = p.solution
        val count = when (difficulty) { Difficulty.EASY -> 2; Difficulty.MEDIUM -> 1; Difficulty.HARD -> 0 }
        val rng = SplitMix64(seed)
        // Row indices are shuffled by a generator built from the same seed, so one seed always
        // yields the same given rows. Each chosen row stores its solution cell as r*7+c, so row 3
        // with column 6 becomes 27.
        givens = (0 until 7).toList().shuffledSwift(rng).take(count)
            .mapTo(mutableSetOf()) { r -> r * 7 + p.solution[r] }
        val m = MutableList(7) { MutableList(7) { Mark.NONE } }
        for (i in givens) m[i / 7][i % 7] = Mark.QUEEN
        // Each row is copied to a read-only list, so the state holds a snapshot instead of the
        // mutable builder.
        marks = m.map { it.toList() }
    }

    private class Puzzle(val regions: List<List<Int>>, val solution: List<Int>)

    fun isGiven(r: Int, c: Int) = (r * 7 + c) in givens

    fun pickTool(t: Tool) { tool = t }

    fun tap(r: Int, c: Int) {
        if (isGiven(r, c)) return
        val target = if (tool == Tool.QUEEN) Mark.QUEEN else Mark.CROSS
        // Tapping with the same tool clears the cell. Tapping a cross with the queen tool replaces
        // it with a queen.
        val newVal = if (marks[r][c] == target) Mark.NONE else target
        // A new grid is assigned instead of editing a row in place, because only assignment is
        // seen as a state change.
        marks = marks.mapIndexed { ri, row -> row.mapIndexed { ci, m -> if (ri == r && ci == c) newVal else m } }
    }

    override val isSolved: Boolean get() {
        val stars = (0 until 7).flatMap { r -> (0 until 7).filter { c -> marks[r][c] == Mark.QUEEN }.map { r to it } }
        // Exactly seven queens; with seven rows, columns and regions, each must then appear once.
        if (stars.size != 7) return false
        if (stars.map { it.first }.toSet().size != 7) return false
        if (stars.map { it.second }.toSet().size != 7) return false
        if (stars.map { regions[it.first][it.second] }.toSet().size != 7) return false
        for (i in stars.indices) for (j in i + 1 until stars.size) {
            val (a, b) = stars[i]; val (x, y) = stars[j]
            // Chebyshev distance of at most 1 means touching, diagonals included. Queens at (2,3)
            // and (3,4) give max(1,1)=1, so the board is rejected.
            if (maxOf(abs(a - x), abs(b - y)) <= 1) return false
        }
        return true
    }

    override val canReveal: Boolean get() = true
    override val solutionShown: Boolean get() = solutionShownState
    override val usedHint: Boolean get() = usedHintState

    override fun revealSolution() {
        val m = MutableList(7) { MutableList(7) { Mark.NONE } }
        // Reveal drops all crosses and player queens and shows only the solution.
        for (r in 0 until 7) m[r][solution[r]] = Mark.QUEEN
        marks = m.map { it.toList() }
        solutionShownState = true
    }

    override fun reset() {
        val m = MutableList(7) { MutableList(7) { Mark.NONE } }
        for (i in givens) m[i / 7][i % 7] = Mark.QUEEN
        marks = m.map { it.toList() }
        // Reset also restores the queen tool and clears both flags, so a fresh attempt is no
        // longer counted as hinted or revealed.
        tool = Tool.QUEEN
        usedHintState = false; solutionShownState = false
    }

    /**
     * Finds the first row, top down, whose solution cell lacks a queen. It clears every non-given
     * mark, cross or queen, that shares that cell's row, column or region or touches it, and then
     * places the queen. The queen is placed even on a cell that held a cross.
     */
    override fun hint() {
        val m = marks.map { it.toMutableList() }.toMutableList()
        for (r in 0 until 7) {
            val c = solution[r]
            if (isGiven(r, c) || m[r][c] == Mark.QUEEN) continue
            for (r2 in 0 until 7) for (c2 in 0 until 7) {
                if (m[r2][c2] == Mark.NONE) continue
                val conflict = r2 == r || c2 == c || regions[r2][c2] == regions[r][c] ||
                    (abs(r2 - r) <= 1 && abs(c2 - c) <= 1)
                if (conflict && !(r2 == r && c2 == c) && !isGiven(r2, c2)) m[r2][c2] = Mark.NONE
            }
            m[r][c] = Mark.QUEEN
            marks = m.map { it.toList() }
            usedHintState = true
            return
        }
        // Reached only when every solution queen is placed. It removes the first non-given mark,
        // in row-major order, that is off the solution column. If none is found, nothing changes
        // and usedHint stays as it was.
        for (r in 0 until 7) for (c in 0 until 7)
            if (m[r][c] != Mark.NONE && c != solution[r] && !isGiven(r, c)) {
                m[r][c] = Mark.NONE
                marks = m.map { it.toList() }
                usedHintState = true
                return
            }
    }

    companion object {
        private val bank: List<Puzzle> = run {
            fun mk(region: List<List<Int>>, sol: List<Int>) = Puzzle(region, sol)
            // Each entry lists seven rows of region ids, then the solution column for rows 0 to 6.
            listOf(
                mk(listOf(listOf(1,1,2,2,2,3,3),listOf(1,1,1,1,2,0,3),listOf(6,1,1,1,1,0,3),
                         listOf(6,6,5,5,1,0,3),listOf(6,6,6,5,4,4,5),listOf(6,6,6,5,5,4,5),listOf(6,6,6,5,5,5,5)), listOf(2,5,1,6,4,0,3)),
                mk(listOf(listOf(2,0,0,0,0,0,1),listOf(2,0,0,0,3,0,1),listOf(2,2,0,3,3,4,1),listOf(2,3,3,3,4,4,4),
                         listOf(3,3,5,5,5,5,4),listOf(6,5,5,5,5,5,4),listOf(6,6,5,4,4,4,4)), listOf(2,6,1,3,5,0,4)),
                mk(listOf(listOf(0,0,0,0,0,0,2),listOf(0,0,0,0,1,2,2),listOf(4,4,0,0,1,1,2),listOf(4,4,0,5,3,3,2),
                         listOf(4,4,5,5,5,3,2),listOf(4,4,4,5,5,5,5),listOf(4,4,6,6,6,5,5)), listOf(1,4,6,3,5,0,2)),
                mk(listOf(listOf(1,1,1,1,1,1,0),listOf(1,1,2,0,0,0,0),listOf(1,1,2,0,2,0,0),listOf(1,1,2,2,2,3,0),
                         listOf(4,4,4,4,3,3,0),listOf(4,4,6,5,3,3,3),listOf(4,6,6,5,5,5,5)), listOf(4,6,2,5,0,3,1)),
                mk(listOf(listOf(0,0,0,0,1,1,2),listOf(0,0,3,3,1,2,2),listOf(0,6,3,4,2,2,2),listOf(6,6,4,4,4,4,2),
                         listOf(6,6,4,4,4,2,2),listOf(6,5,5,5,5,5,5),listOf(5,5,5,5,5,5,5)), listOf(1,4,2,6,3,0,5)),
                mk(listOf(listOf(2,2,0,0,0,0,0),listOf(2,0,0,2,1,0,3),listOf(2,2,0,2,1,1,3),listOf(2,2,2,2,5,1,3),
                         listOf(2,5,5,2,5,3,3),listOf(4,4,5,5,5,3,3),listOf(4,6,6,6,5,5,5)), listOf(4,6,1,5,2,0,3)),
                mk(listOf(listOf(1,1,1,1,2,2,0),listOf(3,1,2,2,2,0,0),listOf(3,2,2,2,2,5,5),listOf(3,2,2,6,5,5,5),
                         listOf(4,4,4,6,6,6,5),listOf(4,6,6,6,6,6,5),listOf(4,6,6,6,5,5,5)), listOf(1,5,3,0,2,4,6)),
                mk(listOf(listOf(2,0,0,0,1,3,3),listOf(2,2,2,1,1,3,3),listOf(4,4,2,1,1,1,3),listOf(4,2,2,5,5,5,3),
                         listOf(4,4,5,5,3,3,3),listOf(4,6,5,5,5,3,3),listOf(4,6,6,5,5,3,3)), listOf(3,1,5,0,6,4,2)),
            )
        }
    }
}
