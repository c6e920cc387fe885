/*
 * Holds one calendar day's number, key and solved, today and future flags.
 */
package app.calmetec.dailylogic.screens

internal data class DayCell(val day: Int, val key: String, val solved: Boolean, val isToday: Boolean, val future: Boolean)
