/*
 * Draws a Lights Out board as an n-by-n grid of tappable cells plus a centered restart key, all
 * driven by a LightsOutEngine. Each cell reads its lit state and hint flag from the engine by flat
 * index; a tap plays haptic and sound feedback, then calls engine.press, and the restart key does
 * the same before engine.reset.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.games.LightsOutEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun LightsOutBoard(engine: LightsOutEngine, size: Dp) {
    val n = engine.side
    // This gap must equal the spacedBy values of the Column and Rows, or the cells stop filling
    // the width exactly; for example a 300dp board with n = 5 gives (300 - 28) / 5 = 54.4dp cells.
    val gap = 7.dp
    // n cells plus the gaps between them span the full board width
    val cell = (size - gap * (n - 1)) / n

    Column(Modifier.width(size), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        for (r in 0 until n) {
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                // Cells are indexed row-major, so with n = 5, row 2 and column 3 map to index 13
                // in engine.grid.
                for (c in 0 until n) LightsOutCell(engine, r * n + c, cell)
            }
        }
    }
}

@Composable
private fun LightsOutCell(engine: LightsOutEngine, index: Int, cell: Dp) {
    val on = engine.grid[index]
    val isHint = engine.hintCell == index
    // One remembered source is shared by dlPress and clickable, so the press styling follows the
    // same touches that fire the click.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(12.dp)
    val base = Modifier.size(cell).dlPress(interaction)
    // The shadow comes before clip, so the glow of a lit cell draws outside the clipped rounded
    // shape.
    val lit = if (on) Modifier.shadow(6.dp, shape, ambientColor = dlAcc.copy(alpha = 0.4f), spotColor = dlAcc.copy(alpha = 0.4f)) else Modifier
    // An unlit cell gets a thin line border, and a hint cell gets a thicker ink border drawn over
    // it.
    val styled = base.then(lit)
        .clip(shape)
        .background(if (on) dlAcc else dlOverlay(5.0), shape)
        .then(if (!on) Modifier.border(1.5.dp, dlLine, shape) else Modifier)
        .then(if (isHint) Modifier.border(2.dp, dlInk, shape) else Modifier)
    // Keyed on engine and index, so the lambda is rebuilt only when either changes; feedback runs
    // before the press.
    val onClickPress: () -> Unit = remember(engine, index) { { Haptics.tap(); SoundPlayer.tap(); engine.press(index) } }
    Box(
        styled.clickable(interactionSource = interaction, indication = null, onClick = onClickPress),
    )
}

@Composable
fun LightsOutControls(engine: LightsOutEngine) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Equal-weight spacers on both sides center the restart key in the row.
        Spacer(Modifier.weight(1f))
        val onResetPress: () -> Unit = remember(engine) { { Haptics.tap(); SoundPlayer.tap(); engine.reset() } }
        DLKey(wide = true, onClick = onResetPress) { Text(L("Restart"), color = dlInk, style = dl(15.0, DLWeight.semibold)) }
        Spacer(Modifier.weight(1f))
    }
}
