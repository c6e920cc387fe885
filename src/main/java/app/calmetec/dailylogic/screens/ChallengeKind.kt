/*
 * Lists the three challenge kinds that ChallengeEngine picks from by index.
 */
package app.calmetec.dailylogic.screens

internal enum class ChallengeKind { MATH, BIGGEST, MEMORY }
