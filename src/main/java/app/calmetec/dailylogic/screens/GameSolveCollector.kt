/*
 * Turns a solved flag into a single recorded solve.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.games.DailyGameEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

import kotlin.math.max

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class GameSolveCollector(
    private val engine: DailyGameEngine,
    private val app: AppState,
    private val finishing: MutableState<Boolean>,
    private val seconds: MutableIntState,
) : FlowCollector<Boolean> {
    override suspend fun emit(solved: Boolean) {
        // finishing is set before the 600 ms delay, so repeated true values arriving during or
        // after it are dropped and the solve is recorded once. A shown solution never records.
        if (solved && !finishing.value && !engine.solutionShown) {
            finishing.value = true
            Haptics.celebrate()
            SoundPlayer.win()
            delay(600)
            // seconds is read after the delay and raised to at least 1, so a solve at 0 seconds is
            // stored as 1.
            app.recordSolve(max(seconds.intValue, 1), engine.usedHint, engine.errorCount)
        }
    }
}
