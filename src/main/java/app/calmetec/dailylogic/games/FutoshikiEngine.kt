package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffleSwift
import app.calmetec.dailylogic.model.shuffledSwift

class FutoshikiEngine(
    seed: ULong,
    val difficulty: Difficulty,
) : DailyGameEngine {

    data class Constraint(
        val ar: Int, val ac: Int,
        val br: Int, val bc: Int,       // b is right of / below a
        val aLessThanB: Boolean,        // true → a < b;  false → a > b
    )

    val n: Int                                   // board is n×n
    var givens: List<Int> by mutableStateOf(listOf())
        private set                              // 1-n, 0 = empty
    var entries: List<Int> by mutableStateOf(listOf())
        private set
    var constraints: List<Constraint> by mutableStateOf(listOf())
        private set
    var selected: Pair<Int, Int>? by mutableStateOf(null)
        private set                              // row, col
    override var usedHint: Boolean by mutableStateOf(false)
        private set

    private val solution: List<Int>              // the generating Latin square
    override var solutionShown: Boolean by mutableStateOf(false)
        private set

    init {
        // Step 1 — board size and how much help the solver gets.
        val signCount: Int
        val givenTarget: Int
        when (difficulty) {
            Difficulty.EASY -> { n = 4; signCount = 4; givenTarget = 6 }
            Difficulty.MEDIUM -> { n = 5; signCount = 8; givenTarget = 8 }
            Difficulty.HARD -> { n = 5; signCount = 10; givenTarget = 6 }
        }

        val rng = SplitMix64(seed)

        // Step 2 — a random Latin square becomes the solution.
        val sol = IntArray(n * n)
        // Fills cells in row-major order, trying digits in a shuffled order and backtracking when
        // no digit fits. An empty grid always admits a Latin square, so the result fills every
        // cell.
        fillLatin(sol, 0, n, rng)
        solution = sol.toList()

        // Step 3 — pick true sign constraints between random neighbors.
        val adjacentPairs = mutableListOf<IntArray>()
        for (r in 0 until n) for (c in 0 until n) {
            // Each pair stores a then b with b right of or below a, which is the order that
            // signRight and signBelow look up.
            if (c + 1 < n) adjacentPairs.add(intArrayOf(r, c, r, c + 1))
            if (r + 1 < n) adjacentPairs.add(intArrayOf(r, c, r + 1, c))
        }
        adjacentPairs.shuffleSwift(rng)
        // Every constraint's direction is read from the solution, so the signs always agree with
        // the solution and never rule it out.
        val picked = adjacentPairs.take(signCount).map { p ->
            Constraint(
                p[0], p[1], p[2], p[3],
                aLessThanB = sol[n * p[0] + p[1]] < sol[n * p[2] + p[3]],
            )
        }
        constraints = picked

        // Each cell's neighbors through its sign arrows, with the relation
        // that must hold against each: 1 means self < neighbor, 0 means
        // self > neighbor. adjacency[cell] = list of (neighbor, relation).
        val adjacency = MutableList(n * n) { mutableListOf<IntArray>() }
        for (p in picked) {
            val a = p.ar * n + p.ac
            val b = p.br * n + p.bc
            adjacency[a].add(intArrayOf(b, if (p.aLessThanB) 1 else 0))
            // The same arrow seen from b has its relation flipped: a < b means b > a.
            adjacency[b].add(intArrayOf(a, if (p.aLessThanB) 0 else 1))
        }

        // Step 4 — dig until only givenTarget clues remain, emptying a cell
        // only if elimination alone can still solve the board. A cell that
        // can't be emptied stays a given.
        val puzzle = sol.copyOf()
        var remaining = n * n
        // Cells are tried in a seeded random order, so a given seed always digs the same cells. A
        // cell is emptied only if the board stays solvable without search.
        for (idx in (0 until n * n).toList().shuffledSwift(rng)) {
            // Dig stops once the clue count reaches givenTarget; if too many cells must stay
            // filled, more than givenTarget clues remain.
            if (remaining <= givenTarget) break
            val kept = puzzle[idx]
            puzzle[idx] = 0
            if (logicSolvable(puzzle, n, adjacency)) {
                remaining -= 1
            } else {
                // Emptying this cell would leave a board that elimination cannot finish, so it is
                // restored and kept as a given.
                puzzle[idx] = kept
            }
        }

        givens = puzzle.toList()
        entries = List(n * n) { 0 }
    }

    // region Derived reads

    fun value(r: Int, c: Int) = valueAt(n * r + c)

    fun isGiven(r: Int, c: Int) = givens[n * r + c] != 0

    /**
     * A nonzero given always wins over a player entry in the same cell.
     */
    private fun valueAt(i: Int) = (if (givens[i] != 0) givens else entries)[i]

    fun signRight(r: Int, c: Int): Boolean? =
        constraints.firstOrNull { it.ar == r && it.ac == c && it.br == r && it.bc == c + 1 }
            ?.aLessThanB

    fun signBelow(r: Int, c: Int): Boolean? =
        constraints.firstOrNull { it.ar == r && it.ac == c && it.br == r + 1 && it.bc == c }
            ?.aLessThanB

    override val isSolved: Boolean get() {
        // For n = 4 this is 0b11110, bits 1 through 4; bit 0 is never used because 0 means empty.
        val fullMask = (1 shl (n + 1)) - 2 // bits 1..n set
        // Latin property, checked via bitmasks: over the numbers 1..n,
        // distinctness of n cells is equivalent to their value set being
        // all n numbers at once, so OR-ing bits detects duplicates and
        // missing values alike.
        for (i in 0 until n) {
            var rowMask = 0
            var colMask = 0
            for (j in 0 until n) {
                val rv = valueAt(n * i + j)
                val cv = valueAt(n * j + i)
                if (rv == 0 || cv == 0) return false // empty cell
                rowMask = rowMask or (1 shl rv)
                colMask = colMask or (1 shl cv)
            }
            if (rowMask != fullMask || colMask != fullMask) return false
        }
        // Every arrow must point the way it says.
        for (c in constraints) {
            val va = valueAt(c.ar * n + c.ac)
            val vb = valueAt(c.br * n + c.bc)
            // The relations are strict, so equal neighbours break the arrow either way.
            if (if (c.aLessThanB) va >= vb else va <= vb) return false
        }
        return true
    }

    // endregion

    // region Actions

    fun select(r: Int, c: Int) {
        // Givens can never be selected, so entering a digit only ever touches player cells.
        if (isGiven(r, c)) return
        selected = r to c
    }

    /** digit == null means the eraser key. */
    fun tapKey(digit: Int?) {
        val sel = selected ?: return
        val i = n * sel.first + sel.second
        // This repeats the given check from select, so a given is never overwritten even if the
        // selection was set some other way.
        if (givens[i] != 0) return
        val next = entries.toMutableList()
        if (digit != null) {
            next[i] = if (entries[i] != digit) digit else 0 // re-tap toggles off
        } else {
            next[i] = 0
        }
        entries = next
    }

    /**
     * Fills the selected cell from the solution, or the first empty or
     * wrong cell if the selected one needs no help.
     */
    override fun hint() {
        val sel = selected
        // The selected cell is used only if it is empty or wrong; otherwise the first such cell in
        // row-major order is used. With none left, this returns without changing any state.
        val i = if (sel != null && hintNeedsWork(n * sel.first + sel.second)) {
            n * sel.first + sel.second
        } else {
            (0 until n * n).firstOrNull { hintNeedsWork(it) } ?: return
        }
        val next = entries.toMutableList()
        next[i] = solution[i]
        entries = next
        // The selection moves to the filled cell so the player can see which cell the hint
        // changed.
        selected = i / n to i % n
        usedHint = true
    }

    override val canReveal: Boolean get() = true

    override fun revealSolution() {
        // Givens keep their entry value, normally 0, because valueAt reads givens for those cells
        // first.
        entries = (0 until n * n).map { if (givens[it] != 0) entries[it] else solution[it] }
        solutionShown = true
    }

    override fun reset() {
        entries = List(n * n) { 0 }
        selected = null
        // usedHint is left unchanged, so a reset does not clear the record that a hint was used.
        solutionShown = false
    }

    private fun hintNeedsWork(i: Int) = givens[i] == 0 && entries[i] != solution[i]

    // endregion

    companion object {
        private fun latinFits(grid: IntArray, d: Int, r: Int, c: Int, n: Int): Boolean {
            for (k in 0 until n) {
                if (grid[n * r + k] == d || grid[n * k + c] == d) return false
            }
            return true
        }

        private fun fillLatin(grid: IntArray, idx: Int, n: Int, rng: SplitMix64): Boolean {
            if (idx == n * n) return true
            val r = idx / n
            val c = idx % n
            for (d in (1..n).toList().shuffledSwift(rng)) {
                if (latinFits(grid, d, r, c, n)) {
                    grid[idx] = d
                    if (fillLatin(grid, idx + 1, n, rng)) return true
                    grid[idx] = 0
                }
            }
            return false
        }

        /**
         * True iff elimination alone can finish the board: candidate
         * bitmasks are reduced by fixed cells, row/column "only place",
         * and sign arrows. Backtracking is never used — this predicate
         * is what guarantees a solve path exists without search.
         */
        private fun logicSolvable(
            puzzle: IntArray, n: Int, adjacency: List<MutableList<IntArray>>,
        ): Boolean {
            val fullMask = (1 shl (n + 1)) - 2
            val cands = IntArray(n * n) { fullMask }
            val valArr = IntArray(n * n) // 0 = unknown
            for (i in 0 until n * n) {
                if (puzzle[i] != 0) {
                    valArr[i] = puzzle[i]
                    cands[i] = 1 shl puzzle[i]
                }
            }
            // Each pass first runs elimination to a fixpoint, then places at most one digit and
            // repeats, so every placement is propagated before the next. A false return from
            // elimination means a contradiction, which ends the loop and yields false.
            while (eliminateToFixpoint(n, valArr, cands, adjacency)) {
                var placed = false
                for (i in 0 until n * n) {
                    // x and (x - 1) clears the lowest set bit, so zero here means exactly one
                    // candidate bit is left; a cell with no bits was already rejected by
                    // elimination.
                    if (valArr[i] == 0 && (cands[i] and (cands[i] - 1)) == 0) {
                        // Candidates are stored as 1 shl digit, so the trailing-zero count is the
                        // digit itself: a mask of 0b1000 gives 3.
                        valArr[i] = Integer.numberOfTrailingZeros(cands[i])
                        placed = true
                        break
                    }
                }
                if (!placed) {
                    for (unit in 0 until n) {
                        var d = 1
                        while (d <= n) {
                            val bit = 1 shl d
                            var rowCell = -1
                            var rowHits = 0
                            var colCell = -1
                            var colHits = 0
                            for (k in 0 until n) {
                                val ri = unit * n + k
                                if (valArr[ri] == 0 && (cands[ri] and bit) != 0) { rowCell = ri; rowHits += 1 }
                                val ci = k * n + unit
                                if (valArr[ci] == 0 && (cands[ci] and bit) != 0) { colCell = ci; colHits += 1 }
                            }
                            if (rowHits == 1) { valArr[rowCell] = d; cands[rowCell] = bit; placed = true; break }
                            if (colHits == 1) { valArr[colCell] = d; cands[colCell] = bit; placed = true; break }
                            d += 1
                        }
                        if (placed) break
                    }
                }
                // No single or hidden single was found, so elimination has stalled; the board
                // counts as solvable only if every cell is already fixed.
                if (!placed) return valArr.all { it != 0 }
            }
            return false
        }

        /** Eliminates until nothing changes; returns false if a cell runs out of candidates. */
        private fun eliminateToFixpoint(
            n: Int,
            valArr: IntArray,
            cands: IntArray,
            adjacency: List<MutableList<IntArray>>,
        ): Boolean {
            var changed = true
            while (changed) {
                changed = false
                // Fixed cells propagate: remove their digit from peers.
                for (i in 0 until n * n) {
                    if (valArr[i] == 0) continue
                    val r = i / n
                    val c = i % n
                    val bit = 1 shl valArr[i]
                    for (k in 0 until n) {
                        val row = r * n + k
                        val col = k * n + c
                        if (row != i && (cands[row] and bit) != 0) { cands[row] = cands[row] and bit.inv(); changed = true }
                        if (col != i && (cands[col] and bit) != 0) { cands[col] = cands[col] and bit.inv(); changed = true }
                    }
                }
                // Arrows: a candidate with no feasible partner is impossible.
                for (i in 0 until n * n) {
                    for (edge in adjacency[i]) {
                        val j = edge[0]
                        val lessThan = edge[1] == 1
                        var newi = cands[i]
                        var newj = cands[j]
                        var d = 1
                        while (d <= n) {
                            if (newi and (1 shl d) != 0) {
                                var feasible = false
                                var e = 1
                                while (e <= n) {
                                    if (cands[j] and (1 shl e) != 0 &&
                                        (if (lessThan) d < e else d > e)
                                    ) { feasible = true; break }
                                    e += 1
                                }
                                if (!feasible) newi = newi and (1 shl d).inv()
                            }
                            d += 1
                        }
                        // The partner's range is pruned against cands[i] as it stood before this
                        // edge, not against newi, and the pass repeats until nothing changes.
                        var e = 1
                        while (e <= n) {
                            if (newj and (1 shl e) != 0) {
                                var feasible = false
                                var d = 1
                                while (d <= n) {
                                    if (cands[i] and (1 shl d) != 0 &&
                                        (if (lessThan) d < e else d > e)
                                    ) { feasible = true; break }
                                    d += 1
                                }
                                if (!feasible) newj = newj and (1 shl e).inv()
                            }
                            e += 1
                        }
                        if (newi != cands[i]) { cands[i] = newi; changed = true }
                        if (newj != cands[j]) { cands[j] = newj; changed = true }
                    }
                }
                for (i in 0 until n * n) {
                    if (cands[i] == 0) return false // contradiction
                }
            }
            return true
        }
    }
}
