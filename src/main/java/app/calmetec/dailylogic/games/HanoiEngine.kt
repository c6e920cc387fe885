package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/** Towers of Hanoi engine. Classic rules: move one top disk at a time onto a larger top or empty peg. Tap a source peg, then a destination peg. Solved when all disks are stacked on the third peg. Optimal = 2ⁿ−1 moves. */
class HanoiEngine(seed: ULong, val difficulty: Difficulty) : DailyGameEngine {

    val diskCount: Int = when (difficulty) { Difficulty.EASY -> 4; Difficulty.MEDIUM -> 5; Difficulty.HARD -> 6 }

    /** Pegs as stacks: bottom…top, sorted descending (top = peg.last). */
    var pegs by mutableStateOf(listOf((diskCount downTo 1).toList(), emptyList(), emptyList())); private set
    var selectedPeg: Int? by mutableStateOf(null); private set
    var moves by mutableStateOf(0); private set
    private val history = ArrayDeque<Move>()
    var hintMove: Move? by mutableStateOf(null); private set
    override var usedHint by mutableStateOf(false); private set
    override var solutionShown by mutableStateOf(false); private set

    override val isSolved get() = pegs[2].size == diskCount

    /** Optimal move count 2ⁿ − 1 (EASY 15 · MED 31 · HARD 63). */
    val optimalMoves get() = (1 shl diskCount) - 1

    override val statusText get() = DLLoc.statusMovesBest(moves, optimalMoves)

    /**
     * Pegs outside 0..2 are ignored, and once solved every tap is a no-op. The first tap selects
     * only a non-empty peg; the second either cancels, rejects or moves.
     */
    fun tapPeg(p: Int) {
        if (p !in 0..2 || isSolved) return
        val sel = selectedPeg
        if (sel == null) {
            if (pegs[p].isNotEmpty()) { selectedPeg = p; Haptics.tap() }
            return
        }
        if (sel == p) { selectedPeg = null; Haptics.tap(); return }
        // Defensive: a selected peg that has since become empty just clears the selection.
        val disk = pegs[sel].lastOrNull() ?: run { selectedPeg = null; return }
        val top = pegs[p].lastOrNull()
        // A larger disk can never land on a smaller one (empty peg always OK)
        if (top != null && top < disk) { Haptics.error(); selectedPeg = null; return }
        // The whole list is rebuilt so Compose sees a new value for pegs and recomposes.
        pegs = pegs.mapIndexed { i, stack ->
            when (i) {
                sel -> stack.dropLast(1)
                p -> stack + disk
                else -> stack
            }
        }
        moves++
        history.addLast(Move(sel, p))
        hintMove = null
        selectedPeg = null
        Haptics.tap()
        SoundPlayer.tap()
    }

    fun undo() {
        // An empty history makes undo a no-op; the move count never drops below zero this way.
        val last = history.removeLastOrNull() ?: return
        // Every recorded move put a disk on `to`, so that peg is non-empty here while history and
        // pegs stay in step.
        val disk = pegs[last.to].last()
        pegs = pegs.mapIndexed { i, stack ->
            when (i) {
                last.to -> stack.dropLast(1)
                last.from -> stack + disk
                else -> stack
            }
        }
        moves--
        selectedPeg = null
        hintMove = null
        Haptics.tap()
    }

    /**
     * Restart keeps usedHint and solutionShown; only reset clears solutionShown.
     */
    fun restart() {
        pegs = listOf((diskCount downTo 1).toList(), emptyList(), emptyList())
        selectedPeg = null; moves = 0; history.clear(); hintMove = null
        Haptics.tap()
    }

    override val canReveal get() = true

    override fun revealSolution() {
        // The board is replaced and moves are left as they were; the history no longer matches
        // the board, so it is cleared and undo has nothing to take back.
        pegs = listOf(emptyList(), emptyList(), (diskCount downTo 1).toList())
        history.clear()
        selectedPeg = null
        hintMove = null
        solutionShown = true
    }

    override fun reset() {
        restart()
        solutionShown = false
    }

    override fun hint() {
        if (isSolved) return
        val optimal = nextOptimalMove(pegs, diskCount) ?: return
        hintMove = optimal
        usedHint = true
        selectedPeg = null
        Haptics.tap()
    }

    data class Move(val from: Int, val to: Int)

    companion object {
        /**
         * Powers of three up to 3⁶, enough for the 6-disk HARD game plus the goal code
         * pow3[diskCount].
         */
        private val pow3 = intArrayOf(1, 3, 9, 27, 81, 243, 729)

        /**
         * Each disk d contributes its peg index as base-3 digit d−1. For example, disks 1 and 2 on
         * peg 2 with disk 3 on peg 0 give 2·1 + 2·3 + 0·9 = 8.
         */
        private fun encode(pegs: List<List<Int>>): Int {
            var s = 0
            for (p in 0..2) for (d in pegs[p]) s += pow3[d - 1] * p
            return s
        }

        /**
         * Scans disks from smallest upward, so the first disk found on each peg is its top; a null
         * entry means an empty peg.
         */
        private fun tops(state: Int, diskCount: Int): Array<Int?> {
            val t = arrayOfNulls<Int>(3)
            var s = state
            for (d in 1..diskCount) {
                val p = s % 3
                s /= 3
                if (t[p] == null) t[p] = d
            }
            return t
        }

        /** First move of a shortest path to the goal (all disks on the third peg), via BFS. Null when already solved or unreachable. */
        private fun nextOptimalMove(pegs: List<List<Int>>, diskCount: Int): Move? {
            val start = encode(pegs)
            // All digits equal to 2 means every disk is on the third peg. For 4 disks that is 3⁴−1
            // = 80.
            val goal = pow3[diskCount] - 1
            if (start == goal) return null
            // The parent map records how each state was first reached. BFS order makes that the
            // shortest route from start.
            val parent = HashMap<Int, Pair<Int, Move>>()
            val visited = HashSet<Int>().apply { add(start) }
            val queue = ArrayList<Int>().apply { add(start) }
            var head = 0
            // A list plus a head index acts as the queue; at most 3ⁿ states (729) are ever
            // enqueued.
            while (head < queue.size) {
                val cur = queue[head++]
                if (cur == goal) break
                val t = tops(cur, diskCount)
                for (from in 0..2) {
                    val disk = t[from] ?: continue
                    for (to in 0..2) {
                        if (to == from) continue
                        val dest = t[to]
                        if (dest != null && dest < disk) continue
                        // Moving the disk changes its base-3 digit in the state code from `from` to `to`
                        val next = cur + (to - from) * pow3[disk - 1]
                        if (visited.add(next)) {
                            parent[next] = cur to Move(from, to)
                            queue += next
                        }
                    }
                }
            }
            // Walk parents back from goal to find the first move of the path
            var firstMove: Move? = null
            var node = goal
            while (node != start) {
                // A missing parent means the goal was never reached from start, so the method
                // returns null.
                val (prev, mv) = parent[node] ?: return null
                firstMove = mv
                node = prev
            }
            return firstMove
        }
    }
}
