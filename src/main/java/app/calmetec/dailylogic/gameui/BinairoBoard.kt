/*
 * Draws a 6x6 Binairo board and a row of input keys, both driven by a shared BinairoEngine. The
 * board builds 36 cells, and each one reads its value, given flag and selection state from the
 * engine on every composition. Tapping a non-given cell calls engine.select, and the keys then
 * pass 0, 1 or null to engine.tapKey. The engine therefore holds all puzzle state, while this code
 * only renders it and forwards input along with haptic and sound feedback.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlOnInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.BinairoEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/// 6x6 Binairo grid.
@Composable
fun BinairoBoard(engine: BinairoEngine, size: Dp) {
    // Each cell is given a height of one sixth of size minus the 7dp gap. For example, size 300dp
    // gives cells 43dp tall with 21dp text, and six rows plus five gaps take 293dp.
    val cell = size / 6
    Column(
        modifier = Modifier.width(size),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (r in 0 until 6) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (c in 0 until 6) {
                    // Modifier.weight(1f) splits the row width equally, so cell width comes from
                    // the row and not from the cell value.
                    BinairoCell(
                        engine, r, c,
                        height = cell - 7.dp,
                        fontSize = cell * 0.42f,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun BinairoCell(
    engine: BinairoEngine, r: Int, c: Int, height: Dp, fontSize: Dp,
    modifier: Modifier = Modifier,
) {
    // A null value means an empty cell: it gets the overlay fill and no text, while 1 is filled
    // with ink and 0 is a card with a line border.
    val v = engine.value(r, c)
    // Resolves to false when nothing is selected, because a null result from let is not equal to
    // true.
    val selected = engine.selected?.let { it.first == r && it.second == c } == true
    val shape = RoundedCornerShape(12.dp)
    val isGiven = engine.isGiven(r, c)

    // One remembered source feeds both dlPress and clickable, so press feedback follows this
    // cell's clicks, and indication is null so no second ripple appears.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = modifier.height(height).let { if (!isGiven) it.dlPress(interaction) else it }.clip(shape)
            .background(
                when (v) {
                    1 -> dlInk
                    0 -> dlCard
                    else -> dlOverlay(4.5)
                },
                shape,
            )
            .let { if (v == 0) it.border(1.5.dp, dlLine, shape) else it }
            .let { if (selected) it.border(2.dp, dlAcc, shape) else it }
            .let {
                // Given cells get neither press feedback nor a click handler, so they can never
                // become selected.
                if (isGiven) it
                else it.clickable(
                    interactionSource = interaction, indication = null,
                ) { engine.select(r, c); Haptics.tap() }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The text color is switched so digits stay readable against the ink fill used for 1.
        if (v != null) {
            Text(
                "$v",
                color = if (v == 1) dlOnInk else dlInk,
                style = dl(fontSize.value.toDouble(), DLWeight.heavy),
            )
        }
    }
}

/// 0 / 1 / clear keys.
@Composable
fun BinairoControls(engine: BinairoEngine) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The third key sends null, which the engine receives as the clear action.
        DLKey(Modifier.weight(1f), onClick = { tap(engine, 0) }) { Text("0", color = dlInk, style = dl(18.0, DLWeight.heavy)) }
        DLKey(Modifier.weight(1f), onClick = { tap(engine, 1) }) { Text("1", color = dlInk, style = dl(18.0, DLWeight.heavy)) }
        DLKey(Modifier.weight(1f), onClick = { tap(engine, null) }) { DLIcon(DLIconName.X, 20.dp, dlInk, 2.4f) }
    }
}

/**
 * Haptic and sound feedback run after the engine call, once for every key press.
 */
private fun tap(engine: BinairoEngine, v: Int?) {
    engine.tapKey(v); Haptics.tap(); SoundPlayer.tap()
}
