/*
 * A fixed set of icon identifiers; this enum carries no drawing data.
 */
package app.calmetec.dailylogic.design

enum class DLIconName {
    BACK, NEXT, X, PLUS, CHECK, BARS, GEAR, LOCK, SHARE, HEART, SPARK,
    BULB, TIMER, PEOPLE, FLAG, UNDO, FLAME, PUZZLE, SUN, MOON, SYSTEM,
}
