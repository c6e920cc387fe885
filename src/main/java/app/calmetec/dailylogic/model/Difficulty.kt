package app.calmetec.dailylogic.model

/**
 * Puzzle difficulty. raw is the wire value sent with a challenge and the English key that
 * [localizedName] passes through [L].
 */
enum class Difficulty(val raw: String) {
    EASY("Easy"),
    MEDIUM("Medium"),
    HARD("Hard");

    /** Par time in seconds, the anchor of the win screen's top-percent figure. */
    val parSeconds: Int
        get() = when (this) {
            EASY -> 90
            MEDIUM -> 180
            HARD -> 300
        }

    companion object {
        /**
         * Ordered EASY, MEDIUM, HARD, as declared.
         */
        val allCases: List<Difficulty> = entries.toList()
        /**
         * The match is exact and case-sensitive ("Easy"). Null or an unknown value gives null.
         */
        fun from(raw: String?): Difficulty? = entries.find { it.raw == raw }
    }
}
