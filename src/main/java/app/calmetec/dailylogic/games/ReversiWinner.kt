package app.calmetec.dailylogic.games

/// 反转棋终局的胜方(可平局)。
enum class ReversiWinner { BLACK, WHITE, TIE }
