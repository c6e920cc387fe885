/*
 * Enumerates the games, each with a lowercase raw key that doubles as its id; info is looked up
 * from GameCatalog on every access rather than stored.
 */
package app.calmetec.dailylogic.model

enum class GameId(val raw: String) {
    SUDOKU("sudoku"),
    BINAIRO("binairo"),
    NONOGRAM("nonogram"),
    QUEENS("queens"),
    SEQUENCE("sequence"),
    MINES("mines"),
    HANOI("hanoi"),
    LIGHTSOUT("lightsout"),
    SLIDE("slide"),
    CODE("code"),
    FUTOSHIKI("futoshiki"),
    SKYSCRAPERS("skyscrapers"),
    MATH("math"),
    EQUATION("equation"),
    SCHULTE("schulte"),
    STROOP("stroop"),
    RECALL("recall"),
    COUNT("count"),
    WORDLE("wordle"),
    HITORI("hitori"),
    NUMBERLINK("numberlink");

    val id: String get() = raw

    val info: GameInfo get() = GameCatalog.info(this)

    companion object {
        val allCases: List<GameId> = entries.toList()
        // Linear scan over entries; unknown or differently cased keys yield null.
        fun from(raw: String): GameId? = entries.find { it.raw == raw }
    }
}
