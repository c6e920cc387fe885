/*
 * Builds a seeded 6x6 binary puzzle and tracks play on it. A backtracker fills a complete valid
 * grid, then cells are blanked in shuffled order for as long as a bounded solution count stays at
 * one. What is left becomes the givens. One SplitMix64 instance drives the cell preferences, the
 * shuffle and the clue target in that order. Player state sits in Compose state and is swapped for
 * a new list on each change, so readers recompose. Hints and reveal copy from the stored solution,
 * while isSolved checks the rules on the board itself.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffleSwift

/**
 * Binairo / Takuzu 6x6 with a unique solution. Fill cells with 0/1 so every
 * row and column has three of each, with no three identical neighbours in a row or column.
 * Seeding goes through SplitMix64; generation is a randomised-order backtracker,
 * and carving keeps the solution unique by solution counting.
 */
class BinairoEngine(seed: ULong, private val difficulty: Difficulty) : DailyGameEngine {
    companion object {
        const val n = 6

        /**
         * Tests placing v at (r, c) without changing grid: valueAt stands v in for that cell, and
         * any value already there is ignored. Cells holding -1 match neither 0 nor 1, so this
         * works on partly filled grids.
         */
        private fun fits(grid: Array<IntArray>, v: Int, r: Int, c: Int): Boolean {
            fun valueAt(row: Int, col: Int): Int =
                if (row == r && col == c) v else grid[row][col]

            // Counts start at 1 for the candidate itself. In a full row of six, a cap of three per
            // value forces exactly three of each.
            var rowCount = 1
            var colCount = 1
            for (i in 0 until n) {
                if (i != c && grid[r][i] == v) rowCount++
                if (i != r && grid[i][c] == v) colCount++
            }
            if (rowCount > n / 2 || colCount > n / 2) return false

            // Only the triples that contain column c are checked. For c = 0 that is start 0 alone,
            // for c = 4 it is starts 2 and 3, and for c = 5 it is start 3 alone.
            for (start in maxOf(0, c - 2)..minOf(c, n - 3)) {
                if (valueAt(r, start) == v && valueAt(r, start + 1) == v && valueAt(r, start + 2) == v) {
                    return false
                }
            }
            for (start in maxOf(0, r - 2)..minOf(r, n - 3)) {
                if (valueAt(start, c) == v && valueAt(start + 1, c) == v && valueAt(start + 2, c) == v) {
                    return false
                }
            }
            return true
        }

        private fun generateSolution(rng: SplitMix64): List<List<Int>> {
            val grid = Array(n) { IntArray(n) { -1 } }
            // Holds one random bit per cell, which decides whether 0 or 1 is tried first there.
            val prefer = IntArray(n * n) { (rng.next() and 1uL).toInt() }

            // Fills cells in row-major order and undoes a cell when neither value leads to a full
            // grid.
            fun fill(idx: Int): Boolean {
                if (idx == n * n) return true
                val r = idx / n
                val c = idx % n
                val candidates = intArrayOf(prefer[idx], 1 - prefer[idx])
                for (v in candidates) {
                    if (fits(grid, v, r, c)) {
                        grid[r][c] = v
                        if (fill(idx + 1)) return true
                        grid[r][c] = -1
                    }
                }
                return false
            }

            fill(0)
            return grid.map { it.toList() }
        }

        private fun carve(solution: List<List<Int>>, difficulty: Difficulty, rng: SplitMix64): List<List<Int?>> {
            val puzzle = Array<Array<Int?>>(n) { r -> Array(n) { c -> solution[r][c] } }
            val order = (0 until n * n).toMutableList()
            order.shuffleSwift(rng)
            // Sets how many clues to keep. If nextInt(k) yields 0 until k, that is 16–18 for EASY,
            // 12–16 for MEDIUM and 9–12 for HARD.
            val target = when (difficulty) {
                Difficulty.EASY -> rng.nextInt(3) + 16
                Difficulty.MEDIUM -> rng.nextInt(5) + 12
                Difficulty.HARD -> rng.nextInt(4) + 9
            }
            var remaining = n * n
            for (idx in order) {
                // The target is a floor. When no further cell can be blanked without losing
                // uniqueness, the puzzle ends with more clues than the target.
                if (remaining <= target) break
                val r = idx / n
                val c = idx % n
                val saved = puzzle[r][c]
                puzzle[r][c] = null
                // A limit of 2 is enough, because only "exactly one" versus "more than one"
                // matters. A cell whose removal breaks uniqueness is restored.
                if (solutionCount(puzzle, 2) == 1) remaining-- else puzzle[r][c] = saved
            }
            return puzzle.map { it.toList() }
        }

        private fun solutionCount(puzzle: Array<Array<Int?>>, limit: Int): Int {
            val grid = Array(n) { r -> IntArray(n) { c -> puzzle[r][c] ?: -1 } }
            var count = 0

            fun solve(idx: Int) {
                // Stops the search once the limit is reached, so ambiguous boards are not fully
                // enumerated.
                if (count >= limit) return
                if (idx == n * n) { count++; return }
                val r = idx / n
                val c = idx % n
                if (grid[r][c] != -1) {
                    solve(idx + 1)
                    return
                }
                for (v in 0..1) {
                    if (fits(grid, v, r, c)) {
                        grid[r][c] = v
                        solve(idx + 1)
                        grid[r][c] = -1
                    }
                }
            }

            solve(0)
            return count
        }
    }

    /** Fixed starting marks. */
    var givens: List<List<Int?>> by mutableStateOf(emptyList()); private set
    /** Player entries; 0 or 1, or null for blank. */
    var entries: List<List<Int?>> by mutableStateOf(emptyList()); private set
    var selected: Pair<Int, Int>? by mutableStateOf(null); private set
    override var usedHint: Boolean by mutableStateOf(false); private set
    override val canReveal: Boolean get() = true

    private val solution: List<List<Int>>

    /**
     * The solution must be built before carving, because carving reads from it.
     */
    init {
        val rng = SplitMix64(seed)
        solution = generateSolution(rng)
        givens = carve(solution, difficulty, rng)
        entries = List(n) { List<Int?>(n) { null } }
    }

    override var solutionShown: Boolean by mutableStateOf(false); private set

    /** Final mark for a cell (given wins over an entry). */
    fun value(r: Int, c: Int): Int? = givens[r][c] ?: entries[r][c]

    fun isGiven(r: Int, c: Int): Boolean = givens[r][c] != null

    override val isSolved: Boolean get() {
        // The inline array builders let this return leave isSolved as soon as any cell is empty.
        val grid = Array(n) { r -> IntArray(n) { c -> value(r, c) ?: return false } }
        for (i in 0 until n) {
            var rowSum = 0
            var colSum = 0
            for (j in 0 until n) {
                rowSum += grid[i][j]
                colSum += grid[j][i]
            }
            // Each line must hold exactly three ones out of six to sum to n / 2.
            if (rowSum != n / 2 || colSum != n / 2) return false
        }
        for (r in 0 until n) {
            for (c in 0..n - 3) {
                if (grid[r][c] == grid[r][c + 1] && grid[r][c + 1] == grid[r][c + 2]) return false
                if (grid[c][r] == grid[c + 1][r] && grid[c + 1][r] == grid[c + 2][r]) return false
            }
        }
        return true
    }

    fun select(r: Int, c: Int) {
        // Given cells cannot be selected, so tapKey only ever writes to a player cell.
        if (givens[r][c] != null) return
        selected = r to c
    }

    fun tapKey(v: Int?) {
        // Passing null clears the selected cell.
        val s = selected ?: return
        if (givens[s.first][s.second] != null) return
        val newEntries = entries.map { it.toMutableList() }
        newEntries[s.first][s.second] = v
        entries = newEntries
    }

    override fun hint() {
        val sel = selected
        // Uses the selection only if it is an empty non-given cell. Otherwise it takes a forced
        // cell, then the first empty one, and on a full board it returns without marking a hint as
        // used.
        val cell = if (sel != null && givens[sel.first][sel.second] == null &&
            value(sel.first, sel.second) == null
        ) {
            sel
        } else {
            forcedEmptyCell() ?: firstEmptyCell() ?: return
        }
        val newEntries = entries.map { it.toMutableList() }
        // The value comes from the stored solution, even when player entries elsewhere are wrong.
        newEntries[cell.first][cell.second] = solution[cell.first][cell.second]
        entries = newEntries
        selected = cell.first to cell.second
        usedHint = true
    }

    private fun firstEmptyCell(): Pair<Int, Int>? {
        for (r in 0 until n) {
            for (c in 0 until n) {
                if (value(r, c) == null) return r to c
            }
        }
        return null
    }

    private fun forcedEmptyCell(): Pair<Int, Int>? {
        val grid = Array(n) { r -> IntArray(n) { c -> value(r, c) ?: -1 } }
        for (r in 0 until n) {
            for (c in 0 until n) {
                if (grid[r][c] != -1) continue
                // A cell is forced when exactly one value fits. For example, if its row already
                // holds three 0s, only 1 passes.
                if (fits(grid, 0, r, c) != fits(grid, 1, r, c)) return r to c
            }
        }
        return null
    }

    override fun revealSolution() {
        // Overwrites every non-given entry, including wrong ones.
        entries = List(n) { r ->
            List(n) { c -> if (givens[r][c] == null) solution[r][c] else entries[r][c] }
        }
        solutionShown = true
    }

    override fun reset() {
        // usedHint is not cleared here, so a hint taken earlier still counts after a reset.
        entries = List(n) { List(n) { null } }
        selected = null
        solutionShown = false
    }
}
