/*
 * Runs a mines board of 64 cells indexed row × 8 + column. Mines are placed on the first dig or
 * hint, outside that cell's 3×3 block, from the seed plus that index. Digs flood-open through
 * revealFrom. Digging a mine sets detonatedIndex and passes the current generation to onDetonate,
 * which a caller hands back to replayIfCurrent to clear the board but keep the mines. generation
 * rises on reset and on hints that clear a detonation, so stale replays do nothing.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.support.Haptics

import kotlin.math.abs

/** Mines on an 8×8 grid; the mine count grows with difficulty. Safe cells flood open; digging a mine stops play. */
class MinesEngine(private val seed: ULong, private val difficulty: Difficulty) : DailyGameEngine {
    enum class Mode { DIG, FLAG }

    companion object {
        const val side = 8
    }

    val mineCount: Int = when (difficulty) {
        Difficulty.EASY -> 8
        Difficulty.MEDIUM -> 12
        Difficulty.HARD -> 16
    }

    var mines by mutableStateOf<Set<Int>>(emptySet()); private set
    var revealed by mutableStateOf<Set<Int>>(emptySet()); private set
    var flagged by mutableStateOf<Set<Int>>(emptySet()); private set
    var mode by mutableStateOf(Mode.DIG); private set
    var detonatedIndex by mutableStateOf<Int?>(null); private set
    private var usedHintState by mutableStateOf(false)
    private var solutionShownState by mutableStateOf(false)
    // Bumped on reset and when a hint clears a detonation, so stale replay requests are ignored.
    private var generation = 0
    var onDetonate: ((gen: Int) -> Unit)? = null

    override fun hint() {
        if (isSolved) return
        // Clearing a detonation bumps generation so the replay already requested for it is
        // dropped.
        detonatedIndex?.let {
            generation += 1
            detonatedIndex = null
        }

        if (mines.isEmpty()) {
            // Center cell (row 4, column 4).
            val center = 36
            placeMines(center)
            revealFrom(center)
            usedHintState = true
            return
        }

        // Opens the lowest-index hidden safe cell, removing any flag on it first because
        // revealFrom skips flagged cells.
        val safeHint = (0 until side * side).firstOrNull { it !in mines && it !in revealed }
        if (safeHint != null) {
            flagged = flagged - safeHint
            revealFrom(safeHint)
            usedHintState = true
            return
        }

        (mines - flagged).minOrNull()?.let {
            flagged = flagged + it
            usedHintState = true
        }
    }
    override fun reset() {
        generation += 1
        mines = emptySet()
        revealed = emptySet()
        flagged = emptySet()
        detonatedIndex = null
        mode = Mode.DIG
        usedHintState = false
        solutionShownState = false
    }
    override val usedHint: Boolean get() = usedHintState
    override val solutionShown: Boolean get() = solutionShownState
    private val safeCount get() = side * side - mineCount
    /**
     * Solved when every safe cell is open or the flags equal the mines exactly; a single extra
     * flag blocks the second way.
     */
    override val isSolved: Boolean get() = mines.isNotEmpty() && (revealed.size == safeCount || flagged == mines)
    /**
     * Flags count only once mines exist; with 12 mines and 3 flags it shows 9.
     */
    override val statusText: String get() = DLLoc.statusMinesLeft(mineCount - if (mines.isEmpty()) 0 else flagged.size)
    override val canReveal: Boolean get() = true

    fun pickMode(m: Mode) { mode = m }

    fun tap(r: Int, c: Int) {
        if (detonatedIndex != null || isSolved) return
        val i = r * side + c
        if (i in revealed) return
        when (mode) {
            Mode.FLAG -> flagged = if (i in flagged) flagged - i else flagged + i
            Mode.DIG -> {
                if (i in flagged) return
                // Placing mines only now, outside the tapped cell's block, means the first dig
                // never detonates and has no adjacent mines, so it opens the cell and its
                // unflagged neighbors.
                if (mines.isEmpty()) placeMines(i)
                if (i in mines) detonate(i) else revealFrom(i)
            }
        }
    }

    private fun neighbors(i: Int): List<Int> {
        val r = i / side; val c = i % side
        val out = ArrayList<Int>(8)
        // Off-grid offsets are skipped, so a corner has 3 neighbors, an edge cell 5 and an inner
        // cell 8.
        for (y in -1..1) for (x in -1..1) if (x != 0 || y != 0) {
            val nr = r + y; val nc = c + x
            if (nr in 0 until side && nc in 0 until side) out.add(nr * side + nc)
        }
        return out
    }

    /** Number of mines around cell i. */
    fun adjacentMines(i: Int): Int = neighbors(i).count { it in mines }

    override fun revealSolution() {
        if (mines.isEmpty()) placeMines(36)
        flagged = mines
        // Flagging every mine and opening every other cell makes isSolved true.
        revealed = (0 until side * side).toSet() - mines
        detonatedIndex = null
        solutionShownState = true
    }

    fun replayIfCurrent(gen: Int) {
        // Applied only if no reset or detonation-clearing hint happened since the detonation;
        // mines stay, so the same board is played again.
        if (gen != generation) return
        revealed = emptySet()
        flagged = emptySet()
        detonatedIndex = null
    }

    val currentGeneration: Int get() = generation

    private fun placeMines(firstIndex: Int) {
        // Safe zone: the cell and its 8 neighbors are always mine-free (guaranteed first-click safety).
        val pool = (0 until side * side).filterNot {
            abs(it / side - firstIndex / side) <= 1 && abs(it % side - firstIndex % side) <= 1
        }.toMutableList()
        val rng = SplitMix64(seed + firstIndex.toULong())
        val picked = linkedSetOf<Int>()
        // Each pick is removed from pool, so the mineCount picks are distinct.
        while (picked.size < mineCount) picked.add(pool.removeAt(rng.intIn(0, pool.size)))
        mines = picked
    }

    private fun revealFrom(start: Int) {
        val out = revealed.toMutableSet()
        val stack = ArrayDeque<Int>(listOf(start))
        while (stack.isNotEmpty()) {
            val i = stack.removeLast()
            // Skipping flags and mines keeps the flood from opening them; only cells with zero
            // adjacent mines push their neighbors.
            if (i in out || i in flagged || i in mines) continue
            out.add(i)
            if (adjacentMines(i) == 0) for (n in neighbors(i)) if (n !in out) stack.addLast(n)
        }
        // Assigned once after the loop, so the state changes once per flood.
        revealed = out
    }

    private fun detonate(i: Int) {
        detonatedIndex = i
        Haptics.error()
        onDetonate?.invoke(generation)
    }
}
