/*
 * Shows the verdict of a friend challenge, reading everything from app.lastChallengeResult and
 * using app.lastSolveSeconds for the player's own time when the result or its my_seconds is null.
 * The outcome string picks a headline and its color, and also decides which side of the time
 * comparison is highlighted. A game badge appears only when the result's game_id resolves to a
 * GameId, and the two time columns are drawn by ScoreCol. Both actions leave the screen for HOME,
 * and the second also opens the social sheet.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLScreen
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.gameGradient
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.dlTime

/** The verdict for a friend challenge. */
@Composable
fun ChallengeResultScreen(app: AppState) {
    // A null result is still rendered: the title falls back to the submitting state and every
    // opponent field uses its fallback.
    val c = app.lastChallengeResult
    val mine = c?.my_seconds ?: app.lastSolveSeconds
    // With no result, an empty id is passed, and the badge below is drawn only if GameId.from
    // returns non-null.
    val gid = GameId.from(c?.game_id ?: "")
    // Only these four exact strings are recognised. Null or any other value, such as "expired",
    // falls through to "Submitting…" in ink color.
    val (title, color) = when (c?.outcome) {
        "won" -> L("You won!") to dlAcc
        "lost" -> L("You lost") to Color(0xFFF4603E)
        "tie" -> L("It's a tie") to dlInk
        "pending" -> L("Time submitted") to dlInk
        else -> L("Submitting…") to dlInk
    }
    DLScreen(topPad = 64.dp, hPad = 24.dp, bottomPad = 36.dp) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.height(20.dp))
            // The gradient colors come from the resolved game's info, so an unknown game_id simply
            // drops the badge rather than drawing a blank circle.
            if (gid != null) {
                Box(
                    Modifier
                        .size(84.dp)
                        .clip(CircleShape)
                        .background(gameGradient(gid.info.gradTop, gid.info.gradBottom)),
                    contentAlignment = Alignment.Center,
                ) { DLGlyph(gid, size = 46.dp) }
            }
            Text(title, style = dl(28, DLWeight.heavy, em = -0.02), color = color, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 18.dp))
            // While the opponent has not played, the finish time is replaced by a waiting message.
            // Every other outcome, including a null one, shows the player's own time.
            Text(
                if (c?.outcome == "pending") L("Waiting for your opponent to play") else L("Finished in ") + dlTime(mine),
                style = dl(15, DLWeight.medium), color = dlMut, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp),
            )
            // Side-by-side time comparison.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(dlCard)
                    .padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Your time is accented only on "won" and the opponent's only on "lost", so a tie
                // or pending result leaves both columns in ink.
                ScoreCol(L("You"), mine, c?.outcome == "won", Modifier.weight(1f))
                Box(
                    Modifier
                        .width(1.5.dp)
                        .height(54.dp)
                        .background(dlLine),
                )
                // Without a result, the label reads "Opponent" and the time column shows a dash,
                // because their_seconds is then null.
                ScoreCol(c?.username ?: L("Opponent"), c?.their_seconds, c?.outcome == "lost", Modifier.weight(1f))
            }
            Box(Modifier.height(28.dp))
            // Done only navigates home and leaves the active sheet untouched.
            DLButton(L("Done"), variant = DLButtonVariant.ACCENT, onClick = { app.go(Screen.HOME) })
            Box(
                Modifier
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(50))
                    .clickable { app.go(Screen.HOME); app.activeSheet = SheetKind.SOCIAL }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) { Text(L("See all challenges"), style = dl(15, DLWeight.semibold), color = dlMut) }
        }
    }
}

/**
 * Draws one labelled column of the comparison. A null time renders as an em dash instead of
 * calling dlTime, and highlight switches the time from ink to the accent color. Names are capped
 * to one line so that long usernames do not push the two columns to different heights.
 */
@Composable
private fun ScoreCol(name: String, seconds: Int?, highlight: Boolean, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(name, style = dl(13, DLWeight.semibold), color = dlMut, maxLines = 1)
        Text(seconds?.let { dlTime(it) } ?: "—", style = dl(24, DLWeight.heavy), color = if (highlight) dlAcc else dlInk, modifier = Modifier.padding(top = 4.dp))
    }
}
