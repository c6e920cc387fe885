/*
 * Forfeits a match, then gives the same match id and the busy, match-state and board holders to
 * pollOnce.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.runtime.MutableState

import app.calmetec.dailylogic.games.ReversiBoard
import app.calmetec.dailylogic.support.SocialService

suspend fun forfeitThenPoll(
    matchId: String,
    busy: MutableState<Boolean>,
    state: MutableState<SocialService.MatchState?>,
    board: MutableState<ReversiBoard>
) {
    // pollOnce starts only after forfeitMatch returns, and an exception from forfeitMatch skips
    // it.
    SocialService.forfeitMatch(matchId); pollOnce(matchId, busy, state, board)
}
