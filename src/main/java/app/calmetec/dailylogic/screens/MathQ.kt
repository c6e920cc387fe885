package app.calmetec.dailylogic.screens

/**
 * A question's display text paired with its expected integer answer.
 */
private data class MathQ(val text: String, val answer: Int)
