package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/**
 * Remove a friend / withdraw a request.
 */
suspend fun removeRequest(app: AppState, friend: SocialService.Friend) {
    // Same call for removing a friend and withdrawing a request.
    app.social.remove(friend)
}
