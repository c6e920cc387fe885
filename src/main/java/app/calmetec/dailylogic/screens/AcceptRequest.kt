/*
 * Accepts an incoming friend request by handing the friend to the social service.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/**
 * Accept an incoming friend request.
 */
suspend fun acceptRequest(app: AppState, friend: SocialService.Friend) {
    app.social.accept(friend)
}
