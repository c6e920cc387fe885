/*
 * Shared contract for the daily games. Only isSolved, hint, reset and usedHint must be
 * implemented; the other members have defaults.
 */
package app.calmetec.dailylogic.games

/** Cross-cutting interface for the daily games. */
interface DailyGameEngine {
    val statusText: String?
        get() = null
    val errorCount: Int
        get() = 0
    val isFailed: Boolean
        get() = false
    val canReveal: Boolean
        get() = false
    val solutionShown: Boolean
        get() = false

    fun revealSolution() {}
    /**
     * By default a check passes only when the puzzle is solved.
     */
    fun check(): Boolean = isSolved
    val isSolved: Boolean
    fun hint()
    fun reset()
    val usedHint: Boolean
}
