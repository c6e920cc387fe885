package app.calmetec.dailylogic.model

import kotlinx.serialization.Serializable

/** One solve on a day, as [StatsStore.recordSolve] stores it under the day's key. */
@Serializable
data class DayEntry(
    val game: String,
    val seconds: Int,
    val hints: Int = 0,
    val errors: Int = 0,
)
