/*
 * Runs one Numberlink puzzle on an n-by-n grid whose cells are indexed row * n + column. A seeded
 * pick from NumberlinkBank supplies each color's solution path, and the first and last cells of
 * each path become that color's fixed ends. Drawing goes beginDrag, then any number of dragTo
 * calls, then endDrag, and these keep owner (cell to color) and paths (color to cells) in step.
 * The helpers they use never uncolor an endpoint cell. Every change bumps revision, which the
 * computed properties read so Compose observers recompute, while hint, revealSolution and reset
 * rewrite the board directly.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

class NumberlinkEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    val n = when (difficulty) {
        Difficulty.EASY -> 5
        Difficulty.MEDIUM -> 6
        Difficulty.HARD -> 7
    }
    private val solutionPaths =
        NumberlinkBank.bank(n).let { it[(seed % it.size.toULong()).toInt()] }
    val pairCount = solutionPaths.size
    private val ends = solutionPaths.map { it.first() to it.last() }

    // Endpoint geometry: endpointColor[cell] = color (1..pairCount) if a fixed end is here, else 0.
    // Never changed by drawing paths.
    val endpointColor =
        IntArray(n * n).also { ep ->
            solutionPaths.forEachIndexed { i, p ->
                ep[p.first()] = i + 1
                ep[p.last()] = i + 1
            }
        }

    // owner[cell] ∈ 0..pairCount: color occupying the cell, 0 = empty.
    val owner = endpointColor.copyOf()
    val paths = Array(pairCount) { mutableListOf<Int>() } // cells of each drawn path, in drawing order

    var active by mutableIntStateOf(0) // color currently being dragged (1..pairCount), 0 = none
        private set
    var head by mutableIntStateOf(-1) // current head cell of the dragged path
        private set
    var revision by mutableIntStateOf(0) // bumped on every change so readers observe updates
        private set

    override var usedHint by mutableStateOf(false)
        private set
    override var solutionShown by mutableStateOf(false)
        private set

    private fun bump() { revision++ }

    private fun adjacent(a: Int, b: Int): Boolean {
        // For example, with n = 5, cell 7 is row 1, column 2, so it is adjacent to cells 2, 6, 8
        // and 12.
        val ra = a / n; val ca = a % n; val rb = b / n; val cb = b % n
        return (ra == rb && kotlin.math.abs(ca - cb) == 1) ||
            (ca == cb && kotlin.math.abs(ra - rb) == 1)
    }
    /**
     * Any from that is not the first end yields the first end.
     */
    private fun otherEnd(color: Int, from: Int): Int = ends[color - 1].let { if (from == it.first) it.second else it.first }
    private fun isComplete(c: Int): Boolean {
        val p = paths[c - 1]; if (p.size < 2) return false
        val (a, b) = ends[c - 1]
        // Only the two tips are compared, in either order, so the cells between them are not
        // checked here.
        return setOf(p.first(), p.last()) == setOf(a, b)
    }
    val connectedCount: Int get() { revision; return (1..pairCount).count { c -> isComplete(c) } }
    override val isSolved: Boolean
        get() {
            revision
            if (pairCount == 0) return false
            // An empty puzzle is never solved, even though it has no incomplete colors.
            if (owner.any { it == 0 }) return false // every cell filled
            return (1..pairCount).all { c -> isComplete(c) }
        }
    override val statusText: String get() = "$connectedCount/$pairCount"
    override val errorCount: Int get() = 0

    // --- owner-mutation primitives (never clear an endpoint cell) ---
    private fun freeIfOpen(cell: Int) { if (endpointColor[cell] == 0) owner[cell] = 0 }
    private fun truncate(c: Int, cell: Int) { // uncolor path[c] after cell's index, keep cell as its end
        val p = paths[c - 1]; val i = p.indexOf(cell); if (i < 0) return
        // Cells are removed from the tail until the given cell is last, and removed endpoint cells
        // stay colored in owner.
        while (p.size > i + 1) freeIfOpen(p.removeAt(p.size - 1))
    }
    private fun steal(c2: Int, cell: Int) { // cell was c2's: cut c2 at cell
        val p2 = paths[c2 - 1]; val i = p2.indexOf(cell); if (i < 0) return
        // Unlike truncate, this also removes the cut cell, so a path [3, 4, 9, 14] cut at 9
        // becomes [3, 4] and the caller can claim cell 9.
        while (p2.size > i) freeIfOpen(p2.removeAt(p2.size - 1))
    }
    private fun clearPath(c: Int) { for (cell in paths[c - 1]) freeIfOpen(cell); paths[c - 1].clear() }

    fun beginDrag(cell: Int): Boolean {
        if (cell !in owner.indices || isSolved) return false
        when {
            // Pressing a fixed end throws away that color's path and restarts it from this end, so
            // either end can serve as the start.
            endpointColor[cell] != 0 -> { val c = endpointColor[cell]; clearPath(c); paths[c - 1].add(cell); owner[cell] = c; active = c; head = cell; Haptics.tap() }
            // Pressing the middle of a path trims everything after this cell and carries on
            // drawing from it.
            owner[cell] != 0 -> { val c = owner[cell]; truncate(c, cell); active = c; head = cell }
            else -> return false // empty cell: not a drag start
        }
        bump(); return true
    }

    fun dragTo(cell: Int): Boolean {
        if (active == 0 || cell !in owner.indices) return false
        val c = active
        // Only a single orthogonal step from the head is accepted, so a fast drag that skips cells
        // is rejected rather than filled in.
        if (!adjacent(cell, head)) return false
        val p = paths[c - 1]
        // Stepping back onto the previous cell retracts the tip by one cell.
        if (p.size >= 2 && cell == p[p.size - 2]) {
            // backtrack: retract tip; freeIfOpen guards the source end
            freeIfOpen(p.removeAt(p.size - 1))
            head = p.lastOrNull() ?: head
        } else if (p.size >= 2 && head == otherEnd(c, p[0])) {
            return false // path already reaches its other end: locked
        } else if (endpointColor[cell] != 0 && endpointColor[cell] != c) {
            return false // enters another fixed end: nothing to do
        } else if (cell in p && cell != head) {
            // self-intersect: cut back to that cell
            truncate(c, cell); head = cell
        } else {
            // Crossing another color's path cuts that path at this cell, and it loses this cell
            // and everything after it.
            if (owner[cell] != 0 && owner[cell] != c) steal(owner[cell], cell)
            owner[cell] = c; paths[c - 1].add(cell); head = cell; Haptics.tap()
        }
        bump(); return true
    }

    /**
     * Solved feedback plays only on release, not while the finger is still dragging.
     */
    fun endDrag() { active = 0; head = -1; bump(); if (isSolved) { Haptics.correct(); SoundPlayer.correct() } }

    override fun hint() {
        if (isSolved) return
        usedHint = true
        // Cell sets are compared, not order, so a correct path drawn backwards counts as matching
        // and the lowest-numbered mismatched color is replaced.
        val c = (1..pairCount).firstOrNull { paths[it - 1].toSet() != solutionPaths[it - 1].toSet() } ?: return
        clearPath(c)
        for (cell in solutionPaths[c - 1]) {
            if (owner[cell] != 0 && owner[cell] != c && endpointColor[cell] == 0) steal(owner[cell], cell)
            owner[cell] = c
        }
        paths[c - 1] = solutionPaths[c - 1].toMutableList()
        Haptics.tap(); bump()
        if (isSolved) { Haptics.correct(); SoundPlayer.correct() }
    }

    override val canReveal: Boolean get() = true
    override fun revealSolution() {
        // Clearing to endpoints first leaves no stray player cells; usedHint is left as it was.
        endpointColor.copyInto(owner)
        for (c in 1..pairCount) { paths[c - 1].clear(); paths[c - 1].addAll(solutionPaths[c - 1]); for (cell in solutionPaths[c - 1]) owner[cell] = c }
        active = 0; head = -1; bump(); solutionShown = true
    }

    override fun reset() {
        // Unlike revealSolution, this also clears usedHint and solutionShown.
        endpointColor.copyInto(owner)
        paths.forEach { it.clear() }
        active = 0; head = -1; usedHint = false; bump(); solutionShown = false
    }

    override fun check(): Boolean = isSolved
}
