package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.SocialService

/** Blocks the friend shown in a friend row. */
suspend fun friendRowBlock(app: AppState, f: SocialService.Friend) = app.social.block(f)
