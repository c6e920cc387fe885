package app.calmetec.dailylogic.screens

/** A single day in a mini-calendar row. */
internal data class WeekDay(
    val letter: String,
    val number: Int,
    val key: String,
    val isToday: Boolean,
)
