package app.calmetec.dailylogic.games

/// 一步落子后决定轮谁。返回 `(顺行动方, 终局, 胜方)`:
/// 对手能走则归对手;对手让过则继续本方;双方皆让终局,按子数判(可平)。
object Reversi {
    fun resolve(board: ReversiBoard, justMoved: Int): Triple<Int, Boolean, ReversiWinner?> {
        val opp = ReversiBoard.opponent(justMoved)
        // Precedence matters: the opponent moves whenever possible; only if they must pass does
        // the mover go again.
        if (board.hasMove(opp)) return Triple(opp, false, null)            // 对手有子可落
        if (board.hasMove(justMoved)) return Triple(justMoved, false, null) // 对手让过,继续本方
        // 双方皆让 —— 终局
        val blackCnt = board.count(ReversiBoard.BLACK)
        val whiteCnt = board.count(ReversiBoard.WHITE)
        val winner = when {
            blackCnt > whiteCnt -> ReversiWinner.BLACK
            whiteCnt > blackCnt -> ReversiWinner.WHITE
            else -> ReversiWinner.TIE
        }
        // At game end the side to move is meaningless and is returned as the last mover.
        return Triple(justMoved, true, winner)
    }
}
