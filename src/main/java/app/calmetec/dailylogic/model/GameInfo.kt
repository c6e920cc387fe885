package app.calmetec.dailylogic.model

/** Static descriptors for a game: name, tag, description, difficulty. */
data class GameInfo(
    val id: GameId,
    val name: String,
    val tag: String,
    val desc: String,
    val gradTop: Long,
    val gradBottom: Long,
    val diff: Difficulty,
    /** Brief how-to-play text. */
    val rules: String,
)
