/*
 * Draws an 8x8 minefield from a MinesEngine's state, plus a two-key row for choosing dig or flag
 * mode. MinesBoard sizes the cells so that eight cells and seven gaps fill the given width, lays
 * out the rows of MinesCell, and after a detonation schedules a delayed replay tied to the
 * engine's generation. Each MinesCell reads the revealed, flagged, detonated and adjacency state
 * from the engine to pick its background, border and content, and passes taps to engine.tap.
 * MinesControls sets the engine's mode and highlights the active key.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.games.MinesEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

import kotlinx.coroutines.delay

@Composable
fun MinesBoard(engine: MinesEngine, size: Dp) {
    // The board is fixed at 8, and MinesCell hardcodes the same 8 in its index, so both must
    // change together.
    val n = 8
    val gap = 5.dp
    // Example: size 300dp gives (300 - 5*7) / 8 = 265 / 8 = 33.125dp per cell.
    val cell = (size - gap * (n - 1)) / n

    // After a blast, wait briefly, then replay the board if it is still the same generation.
    val det = engine.detonatedIndex
    // Keying on both the detonated index and the generation restarts the effect whenever either
    // changes, which cancels any pending delay.
    LaunchedEffect(det, engine.currentGeneration) {
        if (det != null) {
            val gen = engine.currentGeneration
            delay(900)
            engine.replayIfCurrent(gen)
        }
    }

    Column(
        Modifier.width(size),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start,
    ) {
        for (r in 0 until n) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                for (c in 0 until n) {
                    MinesCell(engine, r, c, cell)
                }
            }
        }
    }
}

@Composable
private fun MinesCell(engine: MinesEngine, r: Int, c: Int, cell: Dp) {
    // Row-major index: r = 2, c = 3 gives 19. This only holds while the board has 8 columns.
    val index = r * 8 + c
    val isRevealed = index in engine.revealed
    val isFlagged = index in engine.flagged
    val isBlast = engine.detonatedIndex == index
    // Adjacency is queried only for revealed cells. Covered cells get 0, so they never take the
    // numbered branches below.
    val n = if (isRevealed) engine.adjacentMines(index) else 0
    // dlPress and clickable share one interaction source, so the custom press effect sees the
    // clicks. indication = null turns off the default ripple.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(9.dp)

    // The blast case is checked first, so a detonated cell shows the blast colour whatever its
    // revealed state.
    val bg = when {
        isBlast -> dlColor(0xC05B45) // blasted mine
        !isRevealed -> dlInk // covered cell
        n == 0 -> dlOverlay(4.0) // revealed, empty
        else -> dlCard // revealed, numbered
    }

    // Only revealed, numbered, non-blast cells get an outline. Empty revealed cells stay
    // borderless on the overlay colour.
    val border = if (isRevealed && !isBlast && n > 0) {
        Modifier.border(1.5.dp, dlLine, shape)
    } else {
        Modifier
    }

    Box(
        Modifier
            .size(cell)
            .dlPress(interaction)
            .clip(shape)
            .background(bg, shape)
            .then(border)
            .clickable(interaction, indication = null) {
                Haptics.tap()
                SoundPlayer.tap()
                engine.tap(r, c)
            },
        contentAlignment = Alignment.Center,
    ) {
        // A flag appears only on covered cells, so a revealed cell that is also flagged shows its
        // number or nothing. Covered unflagged cells and empty revealed cells have no content.
        when {
            isBlast -> DLIcon(
                DLIconName.FLAG,
                size = cell * 0.55f,
                color = Color.White,
                sw = 2.2f,
            )

            !isRevealed && isFlagged -> DLIcon(
                DLIconName.FLAG,
                size = cell * 0.55f,
                color = dlAcc,
                sw = 2.2f,
            )

            isRevealed && n > 0 -> Text(
                "$n",
                color = numberColor(n),
                style = dl(cell.value * 0.45, DLWeight.heavy),
            )
        }
    }
}

@Composable
private fun numberColor(n: Int): Color {
    // Counts of 4 and above all share dlInk.
    return when (n) {
        1 -> dlColor(0x4A7DBF)
        2 -> dlColor(0x3E8C5C)
        3 -> dlColor(0xC05B45)
        else -> dlInk
    }
}

@Composable
fun MinesControls(engine: MinesEngine) {
    // Both keys have weight 1f, so they split the row evenly.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The accent and label colour both follow engine.mode, so the active key shows a white
        // label on its accent.
        DLKey(
            Modifier.weight(1f),
            accent = engine.mode == MinesEngine.Mode.DIG,
            onClick = {
                Haptics.tap()
                SoundPlayer.tap()
                engine.pickMode(MinesEngine.Mode.DIG)
            },
        ) { Text(L("Dig"), color = if (engine.mode == MinesEngine.Mode.DIG) Color.White else dlInk, style = dl(21.0, DLWeight.bold)) }
        DLKey(
            Modifier.weight(1f),
            accent = engine.mode == MinesEngine.Mode.FLAG,
            onClick = {
                Haptics.tap()
                SoundPlayer.tap()
                engine.pickMode(MinesEngine.Mode.FLAG)
            },
        ) {
            DLIcon(
                DLIconName.FLAG,
                size = 20.dp,
                color = if (engine.mode == MinesEngine.Mode.FLAG) Color.White else dlInk,
                sw = 2.2f,
            )
        }
    }
}
