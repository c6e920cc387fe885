/*
 * Turns taps on a Reversi board into a cell index and passes it, with the player's colour and
 * shared state, to tap.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import app.calmetec.dailylogic.games.ReversiBoard
import app.calmetec.dailylogic.support.SocialService

import kotlinx.coroutines.CoroutineScope

// Maps a tap on the square 8x8 board to a cell index (row * 8 + column).
suspend fun PointerInputScope.matchTap(
    myColor: Int,
    scope: CoroutineScope,
    state: MutableState<SocialService.MatchState?>,
    busy: MutableState<Boolean>,
    board: MutableState<ReversiBoard>,
    matchId: String
) = detectTapGestures { offset: Offset ->
    val pitch = size.width / 8f
    // Pitch comes from the width alone, and coerceIn clamps edge taps: x equal to the width gives
    // 8, which becomes 7.
    val c = (offset.x / pitch).toInt().coerceIn(0, 7)
    // Taps below the width-sized square clamp to row 7.
    val r = (offset.y / pitch).toInt().coerceIn(0, 7)
    // For example, row 2 and column 3 give index 19.
    tap(myColor, scope, state, busy, board, matchId, r * 8 + c)
}
