/*
 * Forfeits the given match through SocialService, then calls leave with the app state and scope.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

import kotlinx.coroutines.CoroutineScope

suspend fun forfeitThenLeave(
    matchId: String,
    app: AppState,
    scope: CoroutineScope
) {
    // leave runs only after forfeitMatch returns, and an exception from forfeitMatch skips it.
    SocialService.forfeitMatch(matchId); leave(app, scope)
}
