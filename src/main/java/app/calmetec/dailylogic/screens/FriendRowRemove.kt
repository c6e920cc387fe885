package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/** Removes the friend shown in a friend row. Mirrors [friendRowBlock]. */
suspend fun friendRowRemove(app: AppState, f: SocialService.Friend) = app.social.remove(f)
