package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/** Accepts a match request and starts the match when the server answers "ok". */
suspend fun matchRowAccept(m: SocialService.MatchListItem, app: AppState) {
	val r = SocialService.acceptMatch(m.id)
	// Any other reply leaves the row as it is without a toast.
	if (r == "ok") {
		app.startMatch(m.id)
	}
}
