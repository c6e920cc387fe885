/*
 * Mutable per-game counters, serializable with kotlinx.serialization.
 */
package app.calmetec.dailylogic.model

import kotlinx.serialization.Serializable

@Serializable
data class GameStat(
    var solved: Int = 0,
    var totalSeconds: Int = 0,
    var best: Int = 0,
    var plays: Int = 0,
    var hints: Int = 0,
    var errors: Int = 0,
) {
    /**
     * Null when nothing is solved, avoiding division by zero; integer division truncates, so 125
     * seconds over 2 solves gives 62.
     */
    val avgSeconds: Int? get() = if (solved == 0) null else totalSeconds / solved
    /**
     * A best of 0 is treated as unset and reported as null.
     */
    val bestSeconds: Int? get() = if (best == 0) null else best
}
