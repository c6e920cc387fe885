package app.calmetec.dailylogic.screens

import androidx.compose.runtime.MutableState
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.SocialService

/** Creates a challenge for the chosen friend with the picked game and difficulty.
 *  On success closes the picker and starts the challenge with the returned seed;
 *  otherwise shows a toast for the outcome. */
suspend fun challengePickerSend(
	app: AppState,
	f: SocialService.Friend,
	onBack: () -> Unit,
	pickedGame: MutableState<GameId>,
	pickedDiff: MutableState<Difficulty>,
	sending: MutableState<Boolean>,
) {
	// The picker's game and difficulty are read once, so the started challenge uses what the
	// server created it with even if the pick changes while the request is in flight.
	val game = pickedGame.value
	val diff = pickedDiff.value
	val created = app.social.createChallenge(
		f.friend_code,
		game.raw,
		diff.raw,
	)
	// Cleared before the result branch so every outcome, including a null reply, re-enables
	// sending.
	sending.value = false
	when (created?.result) {
		"ok" -> {
			val id = created?.id
			val seedText = created?.seed
			// An "ok" reply missing its id or seed shows no toast and leaves the picker open.
			if (id != null && seedText != null) {
				onBack()
				app.startChallenge(
					id,
					game,
					diff,
					seedText.toLongOrNull()?.toULong() ?: 0u,
				)
			}
		}
		"game_not_allowed" -> app.showToast(L("That game can't be challenged"))
		"not_friends" -> app.showToast(L("You're not friends yet"))
		else -> app.showToast(L("Couldn't create — try again"))
	}
}
