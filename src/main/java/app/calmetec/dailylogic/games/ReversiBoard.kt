package app.calmetec.dailylogic.games

/// 反转棋(黑白棋)经典规则:每方 8 向探线,以己子夹住对方连续一段即可翻转。
class ReversiBoard(
    /// 64 格自上而下、左到右(0 为空、1 为黑、2 为白)。
    val cells: IntArray,
) {

    /// 该玩家某格落子后会翻转的子(格已占或无可翻时为空)。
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

    /// 该玩家所有合法落子位置。
    fun legalMoves(player: Int): List<Int> =
        (0 until 64).filter { cells[it] == 0 && flips(player, it).isNotEmpty() }

    /**
     * Same test as legalMoves, but it stops at the first legal cell.
     */
    fun hasMove(player: Int): Boolean =
        (0 until 64).any { cells[it] == 0 && flips(player, it).isNotEmpty() }

    /// 落子并翻转被夹子。无效则棋盘不变。
    fun place(player: Int, cell: Int) {
        val f = flips(player, cell)
        // An illegal move leaves the board untouched, including the placed cell.
        if (f.isEmpty()) return
        cells[cell] = player
        for (i in f) cells[i] = player
    }

    /// 一方子数。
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

        /// 标准开局:四中子(e4、d5 白;d4、e5 黑)。
        fun opening(): ReversiBoard {
            val c = IntArray(64)
            // Cell index is row × 8 + column, so 3*8+3 is row 3, column 3.
            c[3 * 8 + 3] = WHITE; c[4 * 8 + 4] = WHITE
            c[3 * 8 + 4] = BLACK; c[4 * 8 + 3] = BLACK
            return ReversiBoard(c)
        }

        // 八个方向。
        private val DIRS = arrayOf(
            Pair(-1, -1), Pair(-1, 0), Pair(-1, 1),
            Pair(0, -1), Pair(0, 1),
            Pair(1, -1), Pair(1, 0), Pair(1, 1),
        )
    }
}
