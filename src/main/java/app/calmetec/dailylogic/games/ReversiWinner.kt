package app.calmetec.dailylogic.games

/// The winner of a finished Reversi game (a tie is possible).
enum class ReversiWinner { BLACK, WHITE, TIE }
