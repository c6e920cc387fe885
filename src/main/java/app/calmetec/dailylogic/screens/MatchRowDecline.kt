package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/** Declines a match request, then refreshes the matches whatever the outcome. */
suspend fun matchRowDecline(m: SocialService.MatchListItem, app: AppState) {
	SocialService.declineMatch(m.id)
	// Runs even when the decline fails, so the list reflects the server's state.
	app.social.refreshMatches()
}
