/*
 * Builds a seeded Lights Out board and tracks the player's presses on it, with visible fields held
 * as Compose state. Generation presses random cells on a dark board and keeps the result once its
 * fewest-press solution falls in the difficulty band. That minimal press set is stored so reset
 * can rebuild the same board. During play, solution holds the presses still needed, and hint reads
 * from it. The board is solved when no light is on.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64

/** Lights Out, solved over GF(2). */
class LightsOutEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {

    val side: Int
    private val minimalSolution: Set<Int>
    /**
     * Starts as minimalSolution, and each player press toggles membership, because pressing a cell
     * twice cancels out.
     */
    private var solution: MutableSet<Int>

    var grid: List<Boolean> by mutableStateOf(emptyList())
        private set
    var moves: Int by mutableStateOf(0)
        private set
    /** Cell suggested by the last hint, cleared on the next press. */
    var hintCell: Int? by mutableStateOf(null)
        private set
    override var usedHint: Boolean by mutableStateOf(false)
        private set
    override var solutionShown: Boolean by mutableStateOf(false)
        private set

    init {
        val side: Int
        val k: Int
        val band: IntRange
        when (difficulty) {
            Difficulty.EASY -> { side = 4; k = 5; band = 3..5 }
            Difficulty.MEDIUM -> { side = 5; k = 7; band = 6..8 }
            Difficulty.HARD -> { side = 5; k = 12; band = 9..12 }
        }
        this.side = side
        val cellCount = side * side

        val rng = SplitMix64(seed)
        var lights = BooleanArray(cellCount)
        var minimal = emptySet<Int>()
        var attempts = 0
        while (true) {
            // Random distinct presses...
            val presses = mutableSetOf<Int>()
            // presses is a set, so the loop runs until k distinct cells are chosen, and the
            // resulting board can always be cleared.
            while (presses.size < k) presses.add(rng.intIn(0, cellCount))
            val board = BooleanArray(cellCount)
            presses.forEach { applyPress(it, board, side) }
            // ...solved out to a valid puzzle inside the difficulty band.
            val m = minimalSolution(board, side)
            attempts++
            lights = board
            minimal = m
            // After 5000 tries the last board is kept even if it is dark or its minimal solution
            // lies outside the band.
            if (attempts >= 5000) break
            // Rejects a dark board or one whose fewest presses fall outside the band, so HARD
            // needs 9 to 12 presses on 5-by-5.
            if (!lights.any { it } || m.size !in band) continue
            break
        }
        minimalSolution = minimal
        solution = minimal.toMutableSet()
        grid = lights.toList()
    }

    override val isSolved: Boolean
        get() = !grid.any { it }

    override val statusText: String
        get() = DLLoc.statusMoves(moves)

    fun press(index: Int) {
        if (isSolved || index !in grid.indices) return
        val g = grid.toBooleanArray()
        applyPress(index, g, side)
        grid = g.toList()
        // add returns false when the index is already present, and then it is removed. The set
        // thus stays the symmetric difference of the minimal solution and the player's presses,
        // which still clears the board.
        if (!solution.add(index)) solution.remove(index)
        moves += 1
        hintCell = null
    }

    override fun hint() {
        if (isSolved) return
        // The set is not recomputed after presses, so the suggested cell may belong to a
        // longer-than-minimal solution.
        solution.minOrNull()?.let {
            hintCell = it
            usedHint = true
        }
    }

    override val canReveal: Boolean
        get() = true

    override fun revealSolution() {
        grid = List(side * side) { false }
        hintCell = null
        solutionShown = true
    }

    override fun reset() {
        solutionShown = false
        val g = BooleanArray(side * side)
        // The minimal presses solve the generated board, so applying them to a dark board
        // recreates that board.
        minimalSolution.forEach { applyPress(it, g, side) }
        grid = g.toList()
        solution = minimalSolution.toMutableSet()
        moves = 0
        hintCell = null
        usedHint = false
    }

    companion object {
        private fun applyPress(index: Int, lights: BooleanArray, side: Int) {
            val r = index / side
            val c = index % side
            // On a 5-by-5 board, index 7 (row 1, column 2) flips 7, 2, 12, 6 and 8, while corner 0
            // flips only 0, 5 and 1.
            for ((nr, nc) in listOf(r to c, r - 1 to c, r + 1 to c, r to c - 1, r to c + 1)) {
                if (nr in 0 until side && nc in 0 until side) {
                    val i = nr * side + nc
                    lights[i] = !lights[i]
                }
            }
        }

        /** Minimum-weight solution set x with L*x == board, over GF(2) (null-space enumerated). */
        private fun minimalSolution(board: BooleanArray, side: Int): Set<Int> {
            val n = side * side
            // columns[j]: which cells pressing j toggles, as a bitmask over n bits.
            val columns = ULongArray(n)
            for (j in 0 until n) {
                val l = BooleanArray(n)
                applyPress(j, l, side)
                var m = 0uL
                for (i in 0 until n) if (l[i]) m = m or (1uL shl i)
                columns[j] = m
            }
            // Augmented rows: row i = (bit j set iff columns[j] has bit i) | (RHS bit << n).
            val rows = ULongArray(n)
            for (i in 0 until n) {
                var row = 0uL
                for (j in 0 until n) if ((columns[j] shr i) and 1uL == 1uL) row = row or (1uL shl j)
                // Bit n holds the right-hand side, so 25 cells use bits 0 to 25 of the ULong.
                if (board[i]) row = row or (1uL shl n)
                rows[i] = row
            }
            // Gaussian elimination to reduced row echelon form.
            val pivotOfCol = IntArray(n) { -1 }
            var r = 0
            for (c in 0 until n) {
                var pivot: Int? = null
                for (rr in r until n) if ((rows[rr] shr c) and 1uL == 1uL) { pivot = rr; break }
                val p = pivot ?: continue
                val tmp = rows[r]; rows[r] = rows[p]; rows[p] = tmp
                // Clearing the column from every other row, above and below, gives the reduced
                // form in which each pivot row mentions no other pivot column.
                for (rr in 0 until n) if (rr != r && (rows[rr] shr c) and 1uL == 1uL) rows[rr] = rows[rr] xor rows[r]
                pivotOfCol[c] = r
                r += 1
            }
            val freeCols = (0 until n).filter { pivotOfCol[it] == -1 }
            // Masks off the right-hand-side bit, and the n >= 64 branch avoids an out-of-range
            // shift.
            val full = if (n >= 64) ULong.MAX_VALUE else (1uL shl n) - 1uL

            // Bit k of freeAssignment sets the k-th free column, then each pivot variable is
            // solved from its own row.
            fun solutionFor(freeAssignment: Int): ULong {
                var x = 0uL
                freeCols.forEachIndexed { k, col -> if ((freeAssignment shr k) and 1 == 1) x = x or (1uL shl col) }
                // Reduced rows: pivot var = rhs xor (other set columns' values).
                for (col in (0 until n).reversed()) {
                    val pr = pivotOfCol[col]
                    if (pr == -1) continue
                    val row = rows[pr]
                    var v = (row shr n) and 1uL
                    // Coefficients set in this row, without the RHS bit and the pivot column.
                    var others = (row and full) and (1uL shl col).inv()
                    while (others != 0uL) {
                        // others and its two's-complement negation share only the lowest set bit,
                        // so 0b10100 gives 0b00100, which is index 2.
                        val bit = others and others.inv().plus(1uL) // isolate lowest set bit
                        val idx = bit.countTrailingZeroBits()
                        if ((x shr idx) and 1uL == 1uL) v = v xor 1uL
                        others = others xor bit
                    }
                    x = if (v == 1uL) x or (1uL shl col) else x and (1uL shl col).inv()
                }
                return x
            }

            var best = solutionFor(0)
            var bestWeight = best.countOneBits()
            if (freeCols.isNotEmpty()) {
                // Tries all 2^f free assignments and keeps the one with the fewest presses.
                // Assignment zero already seeded best above.
                for (a in 1 until (1 shl freeCols.size)) {
                    val x = solutionFor(a)
                    val w = x.countOneBits()
                    if (w < bestWeight) { best = x; bestWeight = w }
                }
            }
            val result = mutableSetOf<Int>()
            for (i in 0 until n) if ((best shr i) and 1uL == 1uL) result.add(i)
            return result
        }
    }
}
