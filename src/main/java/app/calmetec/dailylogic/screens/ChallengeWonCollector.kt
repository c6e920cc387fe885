/*
 * Reacts to a stream of won flags. Each true value plays the success haptic and reports the win to
 * AppState, and false values are ignored.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.support.Haptics

import kotlinx.coroutines.flow.FlowCollector

class ChallengeWonCollector(private val app: AppState) : FlowCollector<Boolean> {
    override suspend fun emit(won: Boolean) {
        if (won) {
            Haptics.success()
            app.challengeWon()
        }
    }
}
