/*
 * Builds a daily sliding-tile puzzle from a seed by scrambling the solved board with random legal
 * moves, so every board it produces can be solved. The board is kept as Compose state that the UI
 * reads and changes through canMove and slide. A hint first runs a weighted A* search from the
 * current board. If that search finds nothing within its budget, the hint picks the neighbouring
 * move with the lowest heuristic instead. The init block stores the scramble in initialTiles so
 * reset can return to it.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import kotlin.math.abs

/** Sliding puzzle. Only solvable boards are generated: the board is scrambled by legal moves
 *  starting from the solved position. */
class SlideEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    /**
     * Every index calculation treats the board as side×side in row-major order, with row = i /
     * side and column = i % side.
     */
    val side: Int = when (difficulty) {
        Difficulty.EASY -> 3
        Difficulty.MEDIUM, Difficulty.HARD -> 4
    }

    private val initialTiles: List<Int>
    /**
     * Each change assigns a new list rather than editing the old one, so Compose observes every
     * move.
     */
    var tiles: List<Int> by mutableStateOf(emptyList()); private set   // row-major, 0 = empty
    var moves by mutableStateOf(0); private set
    var hintTile by mutableStateOf<Int?>(null); private set     // tile suggested to move
    override var usedHint by mutableStateOf(false); private set
    override var solutionShown by mutableStateOf(false); private set

    override val isSolved get() = tiles == goal(side)
    override val statusText get() = DLLoc.statusMoves(moves)

    override val canReveal get() = true
    /**
     * Setting the goal board makes isSolved true, and from then on canMove rejects every slide.
     */
    override fun revealSolution() { tiles = goal(side); hintTile = null; solutionShown = true }

    /** Marks the tile to move next; leaves the current hint unchanged when no move can be suggested. */
    override fun hint() {
        if (isSolved) return
        // usedHint is set only when a move is actually suggested.
        suggestedMove(tiles, side)?.let { hintTile = it; usedHint = true }
    }

    override fun reset() { tiles = initialTiles; moves = 0; hintTile = null; usedHint = false; solutionShown = false }

    /**
     * The fallback to 0 only matters for a board with no blank; boards built here always contain
     * exactly one 0.
     */
    private val blankIndex get() = tiles.indexOf(0).let { if (it >= 0) it else 0 }

    fun canMove(value: Int): Boolean {
        if (isSolved || value == 0) return false
        val i = tiles.indexOf(value); if (i < 0) return false
        // A move is legal only when the tile sits orthogonally next to the blank.
        return adjacent(i, blankIndex, side)
    }

    fun slide(value: Int) {
        if (!canMove(value)) return
        val i = tiles.indexOf(value); if (i < 0) return
        val bi = blankIndex
        // Swaps the tile with the blank. For example, on side 3 with tile 8 at index 7 and the
        // blank at index 8, they trade places.
        tiles = tiles.toMutableList().also { val t = it[i]; it[i] = it[bi]; it[bi] = t }
        moves++; hintTile = null
    }

    companion object {
        /**
         * For side 3 this gives [1,2,3,4,5,6,7,8,0], with the blank in the last cell.
         */
        private fun goal(side: Int) = ((1..side * side - 1).toList() + 0)

        private fun adjacent(a: Int, b: Int, side: Int): Boolean {
            val (r1, c1) = a / side to a % side; val (r2, c2) = b / side to b % side
            // The Manhattan distance must be exactly 1. On side 3, indices 2 and 3 are (0,2) and
            // (1,0), a distance of 3, so a row wrap never counts as adjacent.
            return abs(r1 - r2) + abs(c1 - c2) == 1
        }

        /** Random scramble by legal moves that never moves a tile straight back into the previous
         *  blank position; the board stays solvable. */
        private fun applyRandomMoves(board: IntArray, side: Int, count: Int, lastBlank: IntArray, rng: SplitMix64) {
            repeat(count) {
                val b = board.indexOf(0).takeIf { i -> i >= 0 } ?: return
                // lastBlank holds the blank's previous index, which excludes the tile that would
                // undo the last move. Because it is a shared one-element array, the extra scramble
                // in init keeps honouring the same rule.
                val candidates = board.indices.filter { it != lastBlank[0] && adjacent(it, b, side) }
                if (candidates.isEmpty()) return
                val t = candidates[rng.intIn(0, candidates.size)]
                board[b] = board[t]; board[t] = 0; lastBlank[0] = b  // forbid immediate undo
            }
        }

        /** Next best move toward the solution: weighted A* search, then heuristic fallback. */
        private fun suggestedMove(board: List<Int>, side: Int): Int? {
            val blank = board.indexOf(0).takeIf { it >= 0 } ?: 0
            val neighbors = board.indices.filter { adjacent(it, blank, side) }
            if (neighbors.isEmpty()) return null
            // The A* answer wins when there is one; otherwise the loop below picks a move
            // greedily.
            firstMoveOnSolvingPath(board, side)?.let { return it }
            var bestI = neighbors[0]; var bestH = Int.MAX_VALUE
            for (n in neighbors) {
                val after = board.toMutableList().also { val t = it[blank]; it[blank] = it[n]; it[n] = t }
                val h = heuristic(after, side)
                // Ties go to the smaller tile value, so the same board always gets the same hint.
                if (h < bestH || (h == bestH && board[n] < board[bestI])) { bestH = h; bestI = n }
            }
            return board[bestI]
        }

        /** First move along a solving path found by weighted A*; null when already solved or the
         *  search budget runs out. */
        private fun firstMoveOnSolvingPath(start: List<Int>, side: Int): Int? {
            val goal = goal(side); if (start == goal) return null
            // The search orders by f = g + 3h. This makes it greedier, so it reaches the goal
            // sooner, but the path it finds may be longer than the shortest one.
            val w = 3                                            // heuristic weight
            val hf = ArrayList<Int>(); val hid = ArrayList<Int>()
            val states = ArrayList<List<Int>>(); states.add(start)
            // A board reached again with a lower cost is added as a new id, so states can hold
            // duplicates. gScore is keyed by board and keeps the best cost seen.
            val gScore = HashMap<String, Int>(); gScore[key(start)] = 0
            val cameFromNode = HashMap<Int, Int>(); val cameFromPiece = HashMap<Int, Int>()
            push(hf, hid, heuristic(start, side) * w, 0)
            var expanded = 0; val budget = 200000
            while (true) {
                val curId = pop(hf, hid) ?: return null
                // The budget counts popped nodes, which caps the time spent on hard 4×4 boards.
                if (++expanded >= budget) return null
                val cur = states[curId]
                if (cur == goal) {
                    var id = curId; var fp = -1
                    // Walks the parent links back to the start; the last piece recorded is the
                    // move made from the start board.
                    while (cameFromNode.containsKey(id)) { fp = cameFromPiece[id]!!; id = cameFromNode[id]!! }
                    return fp.takeIf { it != -1 }
                }
                // Reads the board's best known cost, which may be lower than the cost of this
                // particular heap entry.
                val g = gScore[key(cur)] ?: 0
                val b = cur.indexOf(0)
                for (n in cur.indices.filter { adjacent(it, b, side) }) {
                    val piece = cur[n]
                    val nb = cur.toMutableList().also { val t = it[b]; it[b] = it[n]; it[n] = t }
                    val k = key(nb); val tg = g + 1
                    val prev = gScore[k]
                    if (prev != null && prev <= tg) continue
                    gScore[k] = tg; states.add(nb); val nid = states.size - 1
                    cameFromNode[nid] = curId; cameFromPiece[nid] = piece
                    push(hf, hid, tg + w * heuristic(nb, side), nid)
                }
            }
        }

        private fun key(b: List<Int>): String =
            CharArray(b.size) { ('0'.code + b[it]).toChar() }.concatToString()

        // Binary min-heap over parallel lists of priorities and state ids.
        private fun push(hf: ArrayList<Int>, hid: ArrayList<Int>, f: Int, id: Int) {
            hf.add(f); hid.add(id); var i = hf.size - 1
            // Sift-up swaps priority and id together, keeping the parallel lists aligned.
            while (i > 0) { val p = (i - 1) / 2; if (hf[p] <= hf[i]) break; val tf = hf[p]; hf[p] = hf[i]; hf[i] = tf; val ti = hid[p]; hid[p] = hid[i]; hid[i] = ti; i = p }
        }
        private fun pop(hf: ArrayList<Int>, hid: ArrayList<Int>): Int? {
            if (hf.isEmpty()) return null; val top = hid[0]
            val lf = hf.removeAt(hf.size - 1); val li = hid.removeAt(hid.size - 1)
            if (hf.isNotEmpty()) {
                hf[0] = lf; hid[0] = li; var i = 0; val n = hf.size
                // Sift-down moves the former last element from the root to its place under the
                // smaller child.
                while (true) { val l = i * 2 + 1; val r = i * 2 + 2; var m = i; if (l < n && hf[l] < hf[m]) m = l; if (r < n && hf[r] < hf[m]) m = r; if (m == i) break; val tf = hf[m]; hf[m] = hf[i]; hf[i] = tf; val ti = hid[m]; hid[m] = hid[i]; hid[i] = ti; i = m }
            }
            return top
        }

        /** Manhattan distance + linear-conflict penalty (2 moves per pair of conflicting tiles). */
        private fun heuristic(board: List<Int>, side: Int): Int {
            var h = 0
            for (i in board.indices) {
                val v = board[i]; if (v == 0) continue
                val t = v - 1
                // Example on side 3: tile 5 belongs at index 4, which is (1,1). Placed at index 0,
                // it adds 1+1 = 2.
                h += abs(i / side - t / side) + abs(i % side - t % side)
            }
            for (r in 0 until side) for (ca in 0 until side) {
                val va = board[r * side + ca]; if (va == 0 || (va - 1) / side != r) continue
                for (cb in ca + 1 until side) {
                    val vb = board[r * side + cb]; if (vb == 0 || (vb - 1) / side != r) continue
                    // Example: row 0 holding [2,1,…] on side 3. Both tiles belong in row 0, but
                    // 2's target column 1 lies right of 1's target column 0, so the row adds 2.
                    if ((va - 1) % side > (vb - 1) % side) h += 2
                }
            }
            for (c in 0 until side) for (ra in 0 until side) {
                val va = board[ra * side + c]; if (va == 0 || (va - 1) % side != c) continue
                for (rb in ra + 1 until side) {
                    val vb = board[rb * side + c]; if (vb == 0 || (vb - 1) % side != c) continue
                    // Same rule applied to columns: tiles in their own column whose target rows
                    // are reversed.
                    if ((va - 1) / side > (vb - 1) / side) h += 2
                }
            }
            return h
        }
    }

    init {
        val shuffleMoves = when (difficulty) {
            Difficulty.EASY -> 40
            Difficulty.MEDIUM -> 120
            Difficulty.HARD -> 300
        }
        val rng = SplitMix64(seed)
        val board = goal(side).toIntArray()
        // Starting at -1 excludes no cell from the first random move.
        val lastBlank = intArrayOf(-1)
        applyRandomMoves(board, side, shuffleMoves, lastBlank, rng)
        // The scramble ended on the solved board: shuffle a little more
        if (board.toList() == goal(side)) applyRandomMoves(board, side, 10, lastBlank, rng)
        // The same list backs both fields, and reset reuses it.
        initialTiles = board.toList(); tiles = initialTiles
    }
}
