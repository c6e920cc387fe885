/*
 * Models the home grid's entries: one per game, plus a single extra Plus tile.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.model.GameInfo

internal sealed interface HomeGridItem {
    data class Game(val info: GameInfo) : HomeGridItem
    data object Plus : HomeGridItem
}
