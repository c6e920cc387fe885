/*
 * Saves the trimmed name and current avatar through the social store. It then clears the saving
 * flag and either closes the screen or shows a retry toast.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.runtime.MutableState

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.SocialStore
import app.calmetec.dailylogic.support.Haptics

/**
 * Persist the edited profile (display name + picked avatar) and close on success.
 */
suspend fun saveProfileEdit(
    social: SocialStore,
    trimmed: String,
    onDone: () -> Unit,
    app: AppState,
    avatar: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    val ok = social.saveProfile(trimmed, avatar.value)
    // The flag is cleared before branching so the saving state ends whether the save succeeded or
    // failed.
    saving.value = false
    if (ok) {
        Haptics.tap()
        onDone()
    } else {
        app.showToast(L("Couldn't save — try again"))
    }
}
