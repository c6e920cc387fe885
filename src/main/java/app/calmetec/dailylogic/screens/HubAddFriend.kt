package app.calmetec.dailylogic.screens

import androidx.compose.runtime.MutableState
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.SocialStore

/** Sends a friend request to the typed friend code and maps the outcome to a
 *  localized toast. Clears the input when the request is pending. */
suspend fun hubAddFriend(store: SocialStore, code: String, app: AppState, addCode: MutableState<String>) {
	// Only "pending" clears the typed code; every other outcome keeps it so the player can correct
	// and retry.
	when (store.addFriend(code)) {
		"rate_limited" -> app.showToast(L("Slow down a moment"))
		"exists" -> app.showToast(L("Already added"))
		"pending" -> { addCode.value = ""; app.showToast(L("Request sent")) }
		"self" -> app.showToast(L("That's your own code"))
		"not_found" -> app.showToast(L("No player with that code"))
		else -> app.showToast(L("Couldn't add — try again"))
	}
}
