/*
 * Builds a seeded Sudoku and tracks the player's entries against it. It fills the three diagonal
 * boxes with shuffled digits, then completes the grid with randomized backtracking over bitmask
 * candidates. Next it removes clues, first in mirrored pairs and then one cell at a time, keeping
 * a removal only if a capped solution count still finds exactly one solution. `givens` stay fixed
 * and the player writes to `entries`, while `value` reads the given where one exists. Hints and
 * reveal copy cells from `solution`.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffleSwift
import app.calmetec.dailylogic.model.shuffledSwift

/** 9×9 Sudoku — row/column/box constraints, always uniquely solvable. */
class SudokuEngine(seed: ULong, val difficulty: Difficulty) : DailyGameEngine {
    /**
     * Every 81-cell list is row-major, so cell (r, c) sits at index r*9+c.
     */
    var givens by mutableStateOf<List<Int>>(emptyList()); private set   // 81 ints, 0 = empty
    /**
     * Edits replace the whole list so that Compose observers see each change; entries on given
     * cells are ignored by `valueAt`.
     */
    var entries by mutableStateOf(List(81) { 0 }); private set
    var solution by mutableStateOf<List<Int>>(emptyList()); private set
    /** (row, col) of the selected cell. */
    var selected by mutableStateOf<Pair<Int, Int>?>(null)

    private var usedHintFlag by mutableStateOf(false)
    private var solutionShownFlag by mutableStateOf(false)

    init {
        val rng = SplitMix64(seed)
        val cells = IntArray(81)
        // Seed three independent diagonal boxes (0, 4, 8), then finish solving and dig out.
        for (b in intArrayOf(0, 4, 8)) {
            val nums = List(9) { it + 1 }.shuffledSwift(rng)
            // For example, b = 4 gives r0 = 3 and c0 = 3, so k = 5 writes cell (4, 5), which is
            // index 41.
            val r0 = b / 3 * 3; val c0 = b % 3 * 3
            for (k in 0 until 9) cells[(r0 + k / 3) * 9 + c0 + k % 3] = nums[k]
        }
        val masks = Masks(cells)
        fill(cells, masks, rng)
        solution = cells.toList()

        // Dig out clues while keeping uniqueness, in a deterministic order.
        val puzzle = cells.copyOf()
        var clues = 81
        val target = when (difficulty) {
            Difficulty.EASY -> rng.intInClosed(38, 40)
            Difficulty.MEDIUM -> rng.intInClosed(30, 34)
            Difficulty.HARD -> rng.intInClosed(24, 27)
        }
        // Cell i is paired with 80 - i, its mirror through the center, so the pattern keeps
        // 180-degree symmetry; i = 40 is the center and removes only one clue.
        for (i in (0..40).toList().shuffledSwift(rng)) {
            if (clues <= target) break
            val j = 80 - i
            val saved: List<Int> = listOf(puzzle[i], puzzle[j])
            // Pairs are cleared together, so when cell i is already empty, its mirror is too.
            if (saved[0] == 0) continue
            puzzle[i] = 0; puzzle[j] = 0
            // A cap of 2 stops the search at a second solution, so a result of 1 means the puzzle
            // is unique. Removing a pair can overshoot by one: with 39 clues and a target of 38,
            // the count ends at 37.
            if (solutionCount(puzzle.copyOf(), 2) == 1) clues -= if (i == j) 1 else 2
            else { puzzle[i] = saved[0]; puzzle[j] = saved[1] }
        }
        // This single-cell pass only runs when the symmetric pass could not reach the target.
        if (clues > target) for (i in (0 until 81).toList().shuffledSwift(rng)) {
            if (clues <= target) break
            if (puzzle[i] == 0) continue
            val v = puzzle[i]; puzzle[i] = 0
            if (solutionCount(puzzle.copyOf(), 2) == 1) clues-- else puzzle[i] = v
        }

        givens = puzzle.toList(); entries = List(81) { 0 }
    }

    /**
     * Because the puzzle has exactly one solution, matching `solution` is the same as being a
     * valid fill.
     */
    override val isSolved: Boolean get() = (0 until 81).all { value(it / 9, it % 9) == solution[it] }

    override val usedHint: Boolean get() = usedHintFlag
    override val canReveal: Boolean get() = true
    override val solutionShown: Boolean get() = solutionShownFlag

    fun isGiven(r: Int, c: Int): Boolean = givens[r * 9 + c] != 0
    fun value(r: Int, c: Int): Int = valueAt(r * 9 + c)
    private fun valueAt(i: Int): Int = if (givens[i] != 0) givens[i] else entries[i]

    fun select(r: Int, c: Int) { if (givens[r * 9 + c] != 0) return; selected = r to c }

    fun tapKey(digit: Int) {
        val (r, c) = selected ?: return
        val i = r * 9 + c
        if (givens[i] != 0) return
        val next = entries.toMutableList()
        // Tapping the digit already in the cell clears it.
        next[i] = if (entries[i] == digit) 0 else digit
        entries = next
    }

    override fun hint() {
        // The hint uses the selected cell if there is one; otherwise it takes the first empty
        // non-given cell in row-major order. It overwrites any wrong entry with the solution
        // digit.
        val i = selected?.let { it.first * 9 + it.second }
            ?: (0 until 81).firstOrNull { givens[it] == 0 && entries[it] == 0 }
            ?: return
        entries = entries.toMutableList().also { it[i] = solution[i] }
        selected = i / 9 to i % 9
        usedHintFlag = true
    }

    override fun revealSolution() {
        entries = (0 until 81).map { if (givens[it] != 0) entries[it] else solution[it] }
        solutionShownFlag = true
    }

    /**
     * The hint flag and the current selection are left unchanged.
     */
    override fun reset() {
        entries = List(81) { 0 }
        solutionShownFlag = false
    }

    // ─── Logic ─────────────────────────────────────────────────────────────

    private class Masks(grid: IntArray) {
        /**
         * Each entry is a 9-bit set in which bit d-1 marks digit d as used in that row, column or
         * box.
         */
        val rows = IntArray(9); val cols = IntArray(9); val boxes = IntArray(9)
        init {
            for (i in 0 until 81) if (grid[i] != 0) place(i, grid[i])
        }
        /**
         * Example: the row uses 1 and 3 and the column uses 9. The used set is then 0b100000101,
         * so the candidates are 0b011111010, which means digits 2, 4, 5, 6, 7 and 8.
         */
        fun candidates(i: Int): Int = (rows[i / 9] or cols[i % 9] or boxes[box(i)]).inv() and 0b111111111
        fun place(i: Int, d: Int) { val b = 1 shl (d - 1); rows[i / 9] = rows[i / 9] or b; cols[i % 9] = cols[i % 9] or b; boxes[box(i)] = boxes[box(i)] or b }
        fun remove(i: Int, d: Int) { val b = (1 shl (d - 1)).inv(); rows[i / 9] = rows[i / 9] and b; cols[i % 9] = cols[i % 9] and b; boxes[box(i)] = boxes[box(i)] and b }

        companion object {
            /**
             * i / 27 gives the band and i % 9 / 3 gives the stack; for i = 41 that is 1*3 + 1 = 4.
             */
            fun box(i: Int) = i / 27 * 3 + i % 9 / 3
        }
    }

    companion object {
        /** The empty cell with fewest candidates; -1 if solved, -2 if dead end. */
        private fun mostConstrained(grid: IntArray, masks: Masks): Pair<Int, Int> {
            // Starting `bestCount` at 10, above any real count, lets the first empty cell win;
            // `best` stays -1 when no cell is empty.
            var best = -1; var bestCands = 0; var bestCount = 10
            for (i in 0 until 81) if (grid[i] == 0) {
                val c = masks.candidates(i); val n = c.countOneBits()
                // A cell with one candidate is forced, so the scan stops there; a dead cell
                // further on is caught at the next recursion level.
                if (n < bestCount) { best = i; bestCands = c; bestCount = n; if (n == 1) break }
                if (n == 0) return -2 to 0
            }
            return best to bestCands
        }

        private fun fill(grid: IntArray, masks: Masks, rng: SplitMix64): Boolean {
            val (i, cands) = mostConstrained(grid, masks)
            if (i == -1) return true
            if (i == -2) return false
            val digits = (1..9).filter { cands and (1 shl (it - 1)) != 0 }.toMutableList()
            // Shuffling the candidates makes the completed grid depend on the seed.
            digits.shuffleSwift(rng)
            for (d in digits) {
                grid[i] = d; masks.place(i, d)
                if (fill(grid, masks, rng)) return true
                // Undoing the placement keeps the masks in step with the grid when the search
                // backtracks.
                masks.remove(i, d); grid[i] = 0
            }
            return false
        }

        /** Counts solutions (up to [cap]) without randomness — used for the uniqueness test. */
        private fun solutionCount(grid: IntArray, cap: Int): Int {
            val masks = Masks(grid)
            return count(grid, masks, cap)
        }

        /**
         * Digits are tried in ascending order, and every return path leaves the grid and masks as
         * they were on entry.
         */
        private fun count(grid: IntArray, masks: Masks, cap: Int): Int {
            val (i, cands) = mostConstrained(grid, masks)
            if (i == -1) return 1
            if (i == -2) return 0
            var total = 0
            for (d in 1..9) if (cands and (1 shl (d - 1)) != 0) {
                grid[i] = d; masks.place(i, d)
                // Passing `cap - total` hands deeper calls the remaining budget; with a cap of 2
                // and one solution found, they stop after one more.
                total += count(grid, masks, cap - total)
                masks.remove(i, d); grid[i] = 0
                if (total >= cap) return total
            }
            return total
        }
    }
}
