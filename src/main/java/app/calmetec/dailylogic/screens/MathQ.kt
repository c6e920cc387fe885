/*
 * Pairs a question's display text with its integer answer.
 */
package app.calmetec.dailylogic.screens

internal data class MathQ(val text: String, val answer: Int)
