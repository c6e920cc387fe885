/*
 * Builds and runs one Skyscrapers puzzle. The seeded SplitMix64 fills a random Latin square, and
 * visibility clues are read off all four sides of it. Clues are then removed in random order, and
 * each removal is kept only while a capped backtracking count still finds exactly one solution.
 * Compose-observed state holds the solution, the player's entries, the clues and the selected
 * cell. The UI selects a cell and then taps keys, isSolved checks the Latin rules plus every clue
 * that remains, and hint and revealSolution copy values from the solution.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffleSwift
import app.calmetec.dailylogic.model.shuffledSwift

class SkyscrapersEngine(seed: ULong, val difficulty: Difficulty) : DailyGameEngine {
    /**
     * Side length is 5 on HARD and 4 otherwise, and every flat index is r*n+c.
     */
    val n = if (difficulty == Difficulty.HARD) 5 else 4

    var solution: List<Int> by mutableStateOf(emptyList())
        private set
    /** 0 = empty; 1…n = height. Indexed r*n+c. */
    var entries: List<Int> by mutableStateOf(emptyList())
        private set
    /** Clue arrays aligned with indices 0..<n. */
    var top: List<Int?> by mutableStateOf(emptyList())
        private set
    var bottom: List<Int?> by mutableStateOf(emptyList())
        private set
    var left: List<Int?> by mutableStateOf(emptyList())
        private set
    var right: List<Int?> by mutableStateOf(emptyList())
        private set
    var selected: Pair<Int, Int>? by mutableStateOf(null)

    override var usedHint by mutableStateOf(false)
        private set
    override var solutionShown by mutableStateOf(false)
        private set

    init {
        // 1) Generate a full Latin square uniquely determined by its border view counts.
        var grid = IntArray(n * n); var clues = arrayOfNulls<Int>(n * 4)
        val rng = SplitMix64(seed)
        // If none of the 64 attempts gives a unique grid, the last attempt's grid and full clue
        // set are used.
        for (attempt in 0 until 64) {
            grid = IntArray(n * n); val rows = IntArray(n); val cols = IntArray(n)
            // Starting from empty masks, backtracking can always complete a Latin square, so
            // fill's Boolean result is ignored.
            fill(grid, rows, cols, 0, n, rng)
            val tc = MutableList<Int?>(n) { null }; val bc = MutableList<Int?>(n) { null }
            val lc = MutableList<Int?>(n) { null }; val rc = MutableList<Int?>(n) { null }
            for (c in 0 until n) {
                val t = IntArray(n) { grid[n * it + c] }
                tc[c] = visibleCount(t)
                bc[c] = visibleCount(t.reversedArray())
            }
            for (r in 0 until n) {
                val t = IntArray(n) { grid[n * r + it] }
                lc[r] = visibleCount(t)
                rc[r] = visibleCount(t.reversedArray())
            }
            // A flat clue array holds top at 0..n-1, bottom at n..2n-1, left at 2n..3n-1 and right
            // at 3n..4n-1, and completedLinesOK and the split below rely on this layout.
            clues = (tc + bc + lc + rc).toTypedArray()
            // A cap of 2 lets the search stop at the second solution, because it only needs to
            // tell unique from not unique.
            if (solutionCount(n, clues, 2) == 1) break
        }
        solution = grid.toList()

        // 2) Trim clues to the target count while keeping the puzzle uniquely solvable.
        val targetClues = when (difficulty) {
            Difficulty.EASY -> n * 4
            Difficulty.MEDIUM -> 10
            Difficulty.HARD -> 14
        }
        var kept = n * 4
        if (kept > targetClues) {
            // The removal order comes from the same rng, so the seed fully decides the puzzle. The
            // pass is greedy and makes a single attempt per clue, so it can end with more than
            // targetClues clues kept.
            val order: List<Int> = (0 until n * 4).toList().shuffledSwift(rng)
            for (i in order) {
                if (kept <= targetClues) break
                val saved = clues[i]
                clues[i] = null
                // A removal that breaks uniqueness is undone by restoring the saved clue.
                if (solutionCount(n, clues, 2) == 1) { kept -= 1 } else { clues[i] = saved }
            }
        }
        top = (0 until n).map { clues[it] }
        bottom = (0 until n).map { clues[n + it] }
        left = (0 until n).map { clues[n * 2 + it] }
        right = (0 until n).map { clues[n * 3 + it] }
        entries = List(n * n) { 0 }
    }

    fun entry(r: Int, c: Int) = entries[n * r + c]

    fun select(r: Int, c: Int) { selected = r to c }

    fun tapKey(height: Int?) {
        val sel = selected ?: return
        val (r, c) = sel
        val idx = n * r + c
        val current = entries.toMutableList()
        // A null height clears the cell, and tapping the height already in the cell clears it as
        // well. A new list is assigned each time so that Compose sees the change.
        if (height == null) { current[idx] = 0; entries = current }
        else { current[idx] = if (entries[idx] == height) 0 else height; entries = current }
    }

    override val canReveal get() = true

    override val isSolved: Boolean
        get() {
            // Empty cells must be rejected first, because a 0 entry would shift by -1 and corrupt
            // the mask.
            if (0 in entries) return false
            // For n=4 the full mask is 0b1111, so a line matches it only if each height 1..4
            // appears in it.
            val full = (1 shl n) - 1
            for (r in 0 until n) {
                var m = 0
                for (c in 0 until n) m = m or (1 shl (entries[n * r + c] - 1))
                if (m != full) return false
            }
            for (c in 0 until n) {
                var m = 0
                for (r in 0 until n) m = m or (1 shl (entries[n * r + c] - 1))
                if (m != full) return false
            }
            for (c in 0 until n) {
                val col = IntArray(n) { entries[n * it + c] }
                // A null clue places no constraint on that side.
                top[c]?.let { if (visibleCount(col) != it) return false }
                bottom[c]?.let { if (visibleCount(col.reversedArray()) != it) return false }
            }
            for (r in 0 until n) {
                val row = IntArray(n) { entries[n * r + it] }
                left[r]?.let { if (visibleCount(row) != it) return false }
                right[r]?.let { if (visibleCount(row.reversedArray()) != it) return false }
            }
            return true
        }

    override fun hint() {
        val sel = selected
        // A wrong entry in the selected cell is fixed first. Otherwise the first wrong cell in
        // row-major order is fixed, and if every entry matches the solution nothing changes.
        val targetIdx = if (sel != null && entries[sel.first * n + sel.second] != solution[sel.first * n + sel.second])
            sel.first * n + sel.second
        else (0 until n * n).firstOrNull { entries[it] != solution[it] } ?: return
        val current = entries.toMutableList()
        current[targetIdx] = solution[targetIdx]
        entries = current
        // The hinted cell becomes the selection so that the player can see which cell changed.
        selected = targetIdx / n to targetIdx % n
        usedHint = true
    }

    override fun revealSolution() { entries = solution; solutionShown = true }

    /**
     * usedHint is not cleared, so a reset does not remove the hint flag.
     */
    override fun reset() { entries = List(n * n) { 0 }; selected = null; solutionShown = false }

    companion object {
        /**
         * The count rises only on a new maximum, so [2, 1, 4, 3] sees 2 and then 4, giving 2.
         */
        private fun visibleCount(line: IntArray): Int {
            var tallest = 0; var visible = 0
            for (h in line) if (h > tallest) { visible += 1; tallest = h }
            return visible
        }

        /**
         * Cells are filled in row-major order, trying each height not yet used in the row or
         * column in shuffled order. On backtracking, the row and column bits and the cell are
         * cleared.
         */
        private fun fill(grid: IntArray, rows: IntArray, cols: IntArray, idx: Int, n: Int, rng: SplitMix64): Boolean {
            if (idx == n * n) return true
            val r = idx / n; val c = idx % n
            // Example for n=4: the row uses 1 and 3 (0b0101) and the column uses 2 (0b0010), so
            // the free mask is 0b1000 and only 4 fits.
            val free = ((1 shl n) - 1) and (rows[r] or cols[c]).inv()
            val digits = mutableListOf<Int>()
            for (d in 1..n) if (free and (1 shl (d - 1)) != 0) digits.add(d)
            digits.shuffleSwift(rng)
            for (d in digits) {
                val bit = 1 shl (d - 1)
                grid[idx] = d; rows[r] = rows[r] or bit; cols[c] = cols[c] or bit
                if (fill(grid, rows, cols, idx + 1, n, rng)) return true
                rows[r] = rows[r] and bit.inv(); cols[c] = cols[c] and bit.inv(); grid[idx] = 0
            }
            return false
        }

        private fun solutionCount(n: Int, clues: Array<Int?>, cap: Int): Int {
            val grid = IntArray(n * n); val rows = IntArray(n); val cols = IntArray(n)
            return count(grid, rows, cols, 0, n, clues, cap)
        }

        /**
         * The count uses a fixed ascending order because it explores every branch. It passes cap -
         * total as the remaining budget and returns as soon as total reaches cap, so results are
         * only exact below cap.
         */
        private fun count(grid: IntArray, rows: IntArray, cols: IntArray, idx: Int, n: Int, clues: Array<Int?>, cap: Int): Int {
            if (idx == n * n) return 1
            val r = idx / n; val c = idx % n
            val free = ((1 shl n) - 1) and (rows[r] or cols[c]).inv()
            var total = 0
            for (d in 1..n) {
                val bit = 1 shl (d - 1)
                if (free and bit == 0) continue
                grid[idx] = d
                if (completedLinesOK(grid, n, clues, r, c)) {
                    rows[r] = rows[r] or bit; cols[c] = cols[c] or bit
                    total += count(grid, rows, cols, idx + 1, n, clues, cap - total)
                    rows[r] = rows[r] and bit.inv(); cols[c] = cols[c] and bit.inv()
                }
                grid[idx] = 0
                if (total >= cap) return total
            }
            return total
        }

        /**
         * With row-major filling, a row is complete at c == n-1 and a column at r == n-1, so only
         * those lines can be checked against their clues at this step.
         */
        private fun completedLinesOK(grid: IntArray, n: Int, clues: Array<Int?>, r: Int, c: Int): Boolean {
            if (c == n - 1) {
                val row = IntArray(n) { grid[r * n + it] }
                clues[n * 2 + r]?.let { if (visibleCount(row) != it) return false }
                clues[n * 3 + r]?.let { if (visibleCount(row.reversedArray()) != it) return false }
            }
            if (r == n - 1) {
                val col = IntArray(n) { grid[it * n + c] }
                clues[c]?.let { if (visibleCount(col) != it) return false }
                clues[n + c]?.let { if (visibleCount(col.reversedArray()) != it) return false }
            }
            return true
        }
    }
}
