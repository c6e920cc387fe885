package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.model.SocialStore
import app.calmetec.dailylogic.support.SocialService

/** Reports [target] for [reason]. */
suspend fun hubReport(store: SocialStore, target: SocialService.Friend, reason: String) =
	store.report(target, reason)
