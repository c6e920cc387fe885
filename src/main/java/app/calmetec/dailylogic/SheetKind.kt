/*
 * Closed set of sheet kinds, from the more sheet through profile.
 */
package app.calmetec.dailylogic

enum class SheetKind { MORE, SETTINGS, CHALLENGE, STATS, GAME_INTRO, SOCIAL, PROFILE }
