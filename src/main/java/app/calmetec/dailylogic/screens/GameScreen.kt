/*
 * Runs one play session: makeEngine builds the engine and rebuilds it whenever the game,
 * difficulty or seed changes, and three values (finishing, seconds, askReveal) are remembered with
 * each engine. Three effects keyed on the engine run alongside the UI: a one-second timer, one
 * that hands isSolved changes to GameSolveCollector together with finishing and seconds, and one
 * that hands isFailed changes to GameFailureCollector. The UI reads the engine's state and calls
 * its hint, reset, check and revealSolution; a reveal must first be confirmed in a dialog.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.components.DLScreen
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.games.GameBoard
import app.calmetec.dailylogic.games.GameControls
import app.calmetec.dailylogic.games.makeEngine
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.dlTime
import app.calmetec.dailylogic.model.localizedName
import app.calmetec.dailylogic.support.Haptics
import kotlinx.coroutines.delay

/** The play screen: header with timer, status line, board, controls and the game actions. */
@Composable
fun GameScreen(app: AppState) {
    val info = app.activeGame.info
    // A new seed (play again, a challenge) builds a fresh engine.
    val engine = remember(app.activeGame, app.selectedDifficulty, app.activeSeed) {
        makeEngine(app.activeGame, app.selectedDifficulty, app.activeSeed)
    }
    // Keyed on the engine, so a new engine starts at false, 0 s and no dialog; once finishing
    // turns true the timer loop ends.
    val finishing = remember(engine) { mutableStateOf(false) }
    val seconds = remember(engine) { mutableIntStateOf(0) }
    val askReveal = remember(engine) { mutableStateOf(false) }

    // The timer counts whole seconds until the solve is recorded; a revealed or failed game
    // does not count on.
    LaunchedEffect(engine) {
        // finishing is read again after each delay, so a solve recorded mid-second adds no extra
        // second: solved at 12.4 s, the check at 13 s fails and the loop exits. While a solution
        // is shown or the game has failed, the loop keeps running but adds nothing.
        while (!finishing.value) {
            delay(1000)
            if (!engine.solutionShown && !engine.isFailed && !finishing.value) seconds.intValue += 1
        }
    }
    // snapshotFlow emits the current value first and then each change, so both collectors also
    // receive the starting values.
    LaunchedEffect(engine) { snapshotFlow { engine.isSolved }.collect(GameSolveCollector(engine, app, finishing, seconds)) }
    LaunchedEffect(engine) { snapshotFlow { engine.isFailed }.collect(GameFailureCollector(engine, app)) }

    // over hides the reveal link and turns Hint and Check into no-ops; Restart still works.
    val over = engine.isSolved || engine.isFailed || engine.solutionShown

    DLScreen(topPad = 56.dp) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Header: back, name and difficulty, timer.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                DLChip(icon = DLIconName.BACK) { Haptics.tap(); app.go(Screen.HOME) }
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(L(info.name), color = dlInk, style = dl(19.0, DLWeight.heavy, -0.02))
                    // In a daily challenge the subtitle comes from DLLoc.dailyHashDiff instead of
                    // the plain difficulty name.
                    Text(
                        if (app.isDailyChallenge) DLLoc.dailyHashDiff(app.selectedDifficulty) else app.selectedDifficulty.localizedName,
                        color = dlMut, style = dl(12.5, DLWeight.semibold),
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DLIcon(DLIconName.TIMER, 16.dp, dlMut)
                    Text(dlTime(seconds.intValue), color = dlInk, style = dl(15.0, DLWeight.bold))
                }
            }

            engine.statusText?.let {
                Text(it, color = dlMut, style = dl(14.0, DLWeight.semibold), modifier = Modifier.padding(top = 14.dp))
            }

            BoxWithConstraints(Modifier.fillMaxWidth().padding(top = 16.dp).dlScreenIn(), contentAlignment = Alignment.Center) {
                // The board takes the available width up to 420 dp: 360 dp available gives 360,
                // and 600 gives 420.
                GameBoard(engine, min(maxWidth, 420.dp))
            }

            Column(Modifier.fillMaxWidth().padding(top = 18.dp)) { GameControls(engine) }

            // Actions: hint, restart, check.
            Row(
                Modifier.fillMaxWidth().padding(top = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            ) {
                DLChip(icon = DLIconName.BULB, label = L("Hint"), bg = dlCard) {
                    // The early return skips useHint, so no hint is spent once the game is over.
                    if (over) return@DLChip
                    // Without Logic+ one hint per game; useHint refuses the next.
                    if (app.useHint()) { Haptics.tap(); engine.hint() }
                    else { Haptics.error(); app.showToast(L("No hints left \u00B7 Logic+ for unlimited")) }
                }
                DLChip(icon = DLIconName.UNDO, label = L("Restart"), bg = dlCard) {
                    // Only the engine is reset; seconds is keyed on the engine object, so the
                    // timer keeps its count.
                    Haptics.tap(); engine.reset()
                }
                DLChip(icon = DLIconName.CHECK, label = L("Check"), bg = dlCard) {
                    if (over) return@DLChip
                    // Only a false result gets feedback here; a true one does nothing in this
                    // handler.
                    if (!engine.check()) { Haptics.error(); app.showToast(L("Not solved yet")) }
                }
            }

            // Shown only for engines that allow a reveal, and only while play is open.
            if (engine.canReveal && !over) {
                val src = remember { MutableInteractionSource() }
                Text(
                    L("Stuck? See the solution"), color = dlMut, style = dl(14.0, DLWeight.semibold),
                    modifier = Modifier.padding(top = 18.dp).clickable(interactionSource = src, indication = null) { askReveal.value = true },
                )
            }

            // A revealed or failed game can be tried again or left.
            if (engine.solutionShown || engine.isFailed) {
                // Shown after a reveal or a failure, never after a real solve.
                Column(
                    Modifier.fillMaxWidth().padding(top = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The same engine is reset in place, and the timer counts on from its current
                    // value once the engine no longer reports a shown solution or a failure.
                    DLButton(L("Try again"), icon = DLIconName.UNDO, variant = DLButtonVariant.INK) { engine.reset() }
                    DLButton(L("Back home"), variant = DLButtonVariant.GHOST) { app.go(Screen.HOME) }
                }
            }
        }
    }

    // Confirming clears the flag and then reveals; dismissing by back or an outside tap only
    // clears it.
    if (askReveal.value) {
        AlertDialog(
            onDismissRequest = { askReveal.value = false },
            containerColor = dlCard, titleContentColor = dlInk, textContentColor = dlMut,
            title = { Text(L("See the solution?"), style = dl(19.0, DLWeight.heavy)) },
            text = { Text(L("This won't count as solved \u2014 it just shows what the answer was."), style = dl(14.5, DLWeight.medium), textAlign = TextAlign.Start) },
            confirmButton = {
                TextButton(onClick = { askReveal.value = false; engine.revealSolution() }) { Text(L("Show me the answer"), color = dlAcc, style = dl(15.0, DLWeight.bold)) }
            },
            dismissButton = {
                TextButton(onClick = { askReveal.value = false }) { Text(L("Keep trying"), color = dlInk, style = dl(15.0, DLWeight.bold)) }
            },
        )
    }
}
