package app.calmetec.dailylogic.games

/// Reversi (black and white discs), classic rules: each side looks along the 8 directions, and a
/// run of the opponent's discs closed in by its own is flipped.
class ReversiBoard(
    /// 64 cells, top to bottom and left to right (0 empty, 1 black, 2 white).
    val cells: IntArray,
) {

    /// The discs that the player's move on a cell would flip (empty when the cell is taken or
    /// nothing flips).
    fun flips(player: Int, cell: Int): List<Int> {
        // An occupied cell never flips anything, which also makes it an illegal move.
        if (cells[cell] != 0) return emptyList()
        val opp = opponent(player)
        val r0 = cell / 8
        val c0 = cell % 8
        val result = mutableListOf<Int>()
        for ((dr, dc) in DIRS) {
            val line = mutableListOf<Int>()
            var r = r0 + dr
            var c = c0 + dc
            // Scanning stops at the edge, at an empty cell or at the player's own stone. The
            // collected run counts only when it is closed by the player's stone.
            while (r in 0 until 8 && c in 0 until 8) {
                val i = r * 8 + c
                val v = cells[i]
                if (v == opp) {
                    line.add(i)
                } else {
                    // Reaching the edge without a closing stone discards that direction's run.
                    if (v == player && line.isNotEmpty()) result.addAll(line)
                    break
                }
                r += dr; c += dc
            }
        }
        return result
    }

    /// All cells where the player may legally move.
    fun legalMoves(player: Int): List<Int> =
        (0 until 64).filter { cells[it] == 0 && flips(player, it).isNotEmpty() }

    /**
     * Same test as legalMoves, but it stops at the first legal cell.
     */
    fun hasMove(player: Int): Boolean =
        (0 until 64).any { cells[it] == 0 && flips(player, it).isNotEmpty() }

    /// Places a disc and flips the discs it closes in. An invalid move leaves the board unchanged.
    fun place(player: Int, cell: Int) {
        val f = flips(player, cell)
        // An illegal move leaves the board untouched, including the placed cell.
        if (f.isEmpty()) return
        cells[cell] = player
        for (i in f) cells[i] = player
    }

    /// One side's disc count.
    fun count(player: Int): Int = cells.count { it == player }

    /**
     * Copies the array so a trial move cannot change this board.
     */
    fun copy(): ReversiBoard = ReversiBoard(cells.copyOf())

    companion object {
        const val BLACK = 1
        const val WHITE = 2

        // Any value other than BLACK, including 0, maps to BLACK.
        fun opponent(p: Int): Int = if (p == BLACK) WHITE else BLACK

        /// Standard opening: the four centre discs (e4, d5 white; d4, e5 black).
        fun opening(): ReversiBoard {
            val c = IntArray(64)
            // Cell index is row × 8 + column, so 3*8+3 is row 3, column 3.
            c[3 * 8 + 3] = WHITE; c[4 * 8 + 4] = WHITE
            c[3 * 8 + 4] = BLACK; c[4 * 8 + 3] = BLACK
            return ReversiBoard(c)
        }

        // The eight directions.
        private val DIRS = arrayOf(
            Pair(-1, -1), Pair(-1, 0), Pair(-1, 1),
            Pair(0, -1), Pair(0, 1),
            Pair(1, -1), Pair(1, 0), Pair(1, 1),
        )
    }
}
