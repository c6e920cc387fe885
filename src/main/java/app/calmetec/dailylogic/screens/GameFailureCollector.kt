/*
 * Reacts to a stream of failure flags by revealing the hidden word when a Wordle game is lost.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.games.DailyGameEngine
import app.calmetec.dailylogic.games.WordleEngine
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.support.Haptics

import kotlinx.coroutines.flow.FlowCollector

class GameFailureCollector(private val engine: DailyGameEngine, private val app: AppState) :
    FlowCollector<Boolean> {
    override suspend fun emit(failed: Boolean) {
        if (failed) {
            // Only a WordleEngine with a non-null answer gets the error haptic and the toast.
            // Other engines, and false values, produce nothing.
            val answer = (engine as? WordleEngine)?.answer
            if (answer != null) {
                Haptics.error()
                app.showToast(DLLoc.wordWas(answer))
            }
        }
    }
}
