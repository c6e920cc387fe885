/*
 * Builds the screen shown after a solve: a sparkle row, a title and subtitle, a card with three
 * stats and a share preview, and a column of action buttons. Every value comes from the passed
 * AppState, its active game info, and DailySeed. MiniGrid and resultText read the same
 * DailySeed.shareGrid() cells with the same row-major 5×5 indexing and the same three-way value
 * coding, so the on-screen preview and the shared text show the same pattern. The share button
 * does different things depending on app.isPlus: Plus users send the text and then shareCompleted
 * is called, while everyone else gets the More sheet.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLScreen
import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlGhost
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.dlCelebrate
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.GameInfo
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.ShareService
import kotlin.math.max
import kotlin.math.min

/** Screen shown after a puzzle is solved. */
@Composable
fun WinScreen(app: AppState) {
    val info = app.activeGame.info
    // The context is captured here during composition because the share click lambda runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    DLScreen(
        topPad = 64.dp,
        hPad = 24.dp,
        bottomPad = 36.dp,
    ) {
        Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
            // Sparkle cluster
            Row(
                Modifier.padding(bottom = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The middle spark (i == 1) is the largest, at 22dp, and the only one in the
                // accent colour. The dlPop argument 120 + i * 120 gives 120, 240 and 360, so the
                // three sparks are staggered.
                listOf(14.dp, 22.dp, 17.dp).forEachIndexed { i, size ->
                    DLIcon(
                        DLIconName.SPARK, size,
                        if (i == 1) dlAcc else dlGhost,
                        modifier = Modifier.dlPop(120 + i * 120),
                    )
                }
            }
            Text(
                L("Solved!"), Modifier.dlCelebrate(), color = dlInk, textAlign = TextAlign.Center,
                style = dl(54.0, DLWeight.heavy, -0.035),
            )
            Text(
                DLLoc.winSubtitle(info.name), Modifier.padding(top = 8.dp),
                color = dlMut, textAlign = TextAlign.Center,
                style = dl(16.0, DLWeight.semibold, 0.0),
            )

            // Stats + share preview card
            Box(Modifier.padding(top = 26.dp).dlCelebrate(120), Alignment.TopStart) {
                // The card takes the same dlCelebrate(120) stagger as its wrapper, placing it
                // between the title's default and the buttons' 200.
                Card(app, info)
            }

            Column(
                Modifier.fillMaxWidth().padding(top = 22.dp).dlCelebrate(200),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                DLButton(L("Play again"), icon = DLIconName.NEXT, onClick = app::playAgain)
                if (app.isPlus) {
                    // The share text is sent first and the completion is recorded after it, both
                    // in one click.
                    DLButton(
                        L("Share result"), variant = DLButtonVariant.INK,
                        icon = DLIconName.SHARE,
                        onClick = {
                            ShareService.shareText(context, resultText(app))
                            app.shareCompleted()
                        },
                    )
                } else {
                    // Without Plus, the share button opens the More sheet
                    DLButton(
                        L("Share · unlock +1 puzzle"), variant = DLButtonVariant.INK,
                        icon = DLIconName.SHARE,
                        onClick = { app.activeSheet = SheetKind.MORE }
                    )
                }
                // The ghost variant keeps this exit visually secondary to the two INK and default
                // buttons above it.
                DLButton(
                    L("Back home"), variant = DLButtonVariant.GHOST,
                    onClick = { app.go(Screen.HOME) }
                )
            }
        }
    }
}

/**
 * Lays out three equal stat tiles above the share preview, all on one rounded card background.
 */
@Composable
private fun Card(app: AppState, info: GameInfo) {
    Column(
        Modifier
            .clip(RoundedCornerShape(DL.radius))
            .background(dlCard, RoundedCornerShape(DL.radius))
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tile takes weight 1f, so the three split the row width left after the two 9dp
            // gaps into equal thirds.
            Stat(
                Modifier.weight(1f), app.lastTimeString, L("Time"),
            )
            Stat(
                Modifier.weight(1f), DLLoc.daysValue(app.streak), L("Streak"),
            )
            // topPercent uses integer math and clamps the result to 5..90. For example, 120 s
            // against a 240 s par gives 120*30/240 = 15, plus 8 = 23. A solve at exactly par gives
            // 38. Three times par would give 98, which clamps to 90.
            Stat(
                Modifier.weight(1f),
                DLLoc.topPercent(topPercent(app, info)),
                L("Today"),
            )
        }

        // Share preview
        Box(Modifier.padding(top = 14.dp), Alignment.TopStart) {
            SharePreview(app)
        }
    }
}

/**
 * Shows a large value over a small label. With maxLines = 1 and Clip, a long value is cut off
 * instead of wrapping, which keeps the three tiles the same height.
 */
@Composable
private fun Stat(modifier: Modifier, big: String, small: String) {
    Column(
        modifier
            .clip(RoundedCornerShape(18.dp))
            .background(dlOverlay(5.0), RoundedCornerShape(18.dp))
            .padding(horizontal = 8.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            big, color = dlInk, textAlign = TextAlign.Center,
            overflow = TextOverflow.Clip, maxLines = 1,
            style = dl(19.0, DLWeight.heavy, -0.02),
        )
        Text(
            small, color = dlMut, textAlign = TextAlign.Center,
            style = dl(12.0, DLWeight.semibold, 0.0),
        )
    }
}

/** Faster solves rank higher — anchored to the difficulty's par time. */
private fun topPercent(app: AppState, info: GameInfo): Int =
    max(5, min(90, (app.lastSolveSeconds * 30) / app.selectedDifficulty.parSeconds + 8))

/**
 * Shows the same title and summary line that resultText puts into the shared text, next to the
 * mini grid.
 */
@Composable
private fun SharePreview(app: AppState) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(dlOverlay(4.0), RoundedCornerShape(18.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Mini 5×5 grid from DailySeed
        MiniGrid()
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The header is the same string resultText uses as its first line, so the preview
            // matches what gets shared.
            Text("Daily Logic #${DailySeed.dailyNumber}", color = dlInk,
                style = dl(14.5, DLWeight.bold, 0.0))
            Text(
                DLLoc.shareLine(app.lastTimeString, app.streak, app.lastSolveUsedHint),
                color = dlMut, style = dl(12.5, DLWeight.medium, 0.0),
            )
        }
    }
}

/**
 * Draws the 5×5 share pattern as 11dp rounded squares with 3dp gaps. The cells list must hold at
 * least 25 entries.
 */
@Composable
private fun MiniGrid() {
    // The grid is read again on every recomposition of this function and is not remembered.
    val cells = DailySeed.shareGrid()
    Column(
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (i in 0 until 5) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (j in 0 until 5) {
                    // The index is row-major: row 2, column 3 reads cells[13].
                    val c = cells[i * 5 + j]
                    // A value of 1 maps to the accent colour and 2 maps to ink. Any other value
                    // falls through to ghost, the same split resultText uses for its emoji.
                    val bg = when (c) {
                        1 -> dlAcc
                        2 -> dlInk
                        else -> dlGhost
                    }
                    Box(
                        Modifier
                            .size(11.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(bg, RoundedCornerShape(3.dp))
                    )
                }
            }
        }
    }
}

/**
 * Builds the plain text handed to ShareService: a title line, five lines of five emoji squares,
 * and the localized summary line.
 */
internal fun resultText(app: AppState): String {
    val cells = DailySeed.shareGrid()
    // The inner joinToString("") builds one row from five emoji. The outer call joins the five
    // rows with newlines and adds no trailing newline.
    val rows = (0 until 5).joinToString("\n") { i ->
        (0 until 5).joinToString("") { j ->
            when (cells[i * 5 + j]) {
                // Green stands for cell value 1, black for 2, and white for anything else,
                // matching the colours MiniGrid draws.
                1 -> "🟩"; 2 -> "⬛"; else -> "⬜"
            }
        }
    }
    // The explicit "\n" after $rows is what puts the summary on its own line below the grid.
    return "Daily Logic #${DailySeed.dailyNumber}\n$rows\n" +
        DLLoc.shareLine(app.lastTimeString, app.streak, app.lastSolveUsedHint)
}
