package app.calmetec.dailylogic.games

/// Decides whose turn it is after a move. Returns `(next to move, game over, winner)`:
/// the opponent moves if it can; if the opponent must pass, the same side moves again; if both
/// must pass, the game is over and the disc count decides (a tie is possible).
object Reversi {
    fun resolve(board: ReversiBoard, justMoved: Int): Triple<Int, Boolean, ReversiWinner?> {
        val opp = ReversiBoard.opponent(justMoved)
        // Precedence matters: the opponent moves whenever possible; only if they must pass does
        // the mover go again.
        if (board.hasMove(opp)) return Triple(opp, false, null)            // the opponent has a move
        if (board.hasMove(justMoved)) return Triple(justMoved, false, null) // opponent passes, same side goes on
        // both pass — game over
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
