/*
 * Draws a Schulte game from the state of a SchulteEngine, with a reset key beneath it.
 * SchulteBoard fits a side-by-side grid to the given width and lays out one SchulteCell per engine
 * cell. Each cell reads its found and hint state from the engine, and it forwards taps to
 * engine.tap with a haptic tick. The board's horizontal offset springs toward 7dp while
 * engine.wrongFlash is set, and back to 0 when it clears. Game state lives in the engine, and
 * these composables keep only per-cell interaction sources.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.SchulteEngine
import app.calmetec.dailylogic.support.Haptics

/**
 * Adapters for [SchulteEngine]. The Schulte board is a square grid of numbered cells.
 */

/** The shaking number grid; a wrong tap flashes and nudges. */
@Composable
fun SchulteBoard(engine: SchulteEngine, size: Dp) {
    // A wrong tap shakes the whole board.
    val shake by animateDpAsState(
        targetValue = if (engine.wrongFlash) 7.dp else 0.dp,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "schulteShake",
    )
    val gap = 7.dp
    // Takes the total width minus the side−1 gaps and splits it evenly. For example, size 300dp
    // and side 5 give (300 − 4×7) / 5 = 54.4dp per cell.
    val cell = (size - gap * (engine.side - 1)) / engine.side
    Column(
        modifier = Modifier.width(size).offset(x = shake),
        verticalArrangement = Arrangement.spacedBy(gap),
    ) {
        for (row in 0 until engine.side) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                for (col in 0 until engine.side) {
                    // Uses a row-major index, so with side 5, row 2 col 3 becomes 13. This is the
                    // index used for engine.cells, isFound and hintCell.
                    SchulteCell(engine, row * engine.side + col, cell)
                }
            }
        }
    }
}

@Composable
private fun SchulteCell(engine: SchulteEngine, index: Int, cell: Dp) {
    val done = engine.isFound(index)
    val isHint = engine.hintCell == index
    // Remembered so the same source survives recomposition. It is shared by dlPress and clickable,
    // and indication = null stops clickable from drawing a ripple of its own.
    val source = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(12.dp)
    // Found cells drop both the press effect and the click handler, so they cannot be tapped
    // again. The hint cell gets a thicker accent border.
    Box(
        modifier = Modifier
            .size(cell)
            .then(if (done) Modifier else Modifier.dlPress(source))
            .clip(shape)
            .background(if (done) dlAccTint(14.0) else dlCard, shape)
            .border(if (isHint) 2.5.dp else 1.5.dp, if (isHint) dlAcc else dlLine, shape)
            .then(if (done) Modifier else Modifier.clickable(interactionSource = source, indication = null) {
                // The index, not the displayed number, goes to engine.tap. The haptic fires on
                // every tap, right or wrong.
                engine.tap(index); Haptics.tap()
            }),
        contentAlignment = Alignment.Center,
    ) {
        // Font size scales with the cell, so a 54.4dp cell gives about 21.8. Monospace keeps the
        // digits equal in width, and found numbers fade to a half-alpha accent.
        Text(
            text = engine.cells[index].toString(),
            color = if (done) dlAcc.copy(alpha = 0.5f) else dlInk,
            style = dl(0.4 * cell.value, DLWeight.heavy).copy(fontFamily = FontFamily.Monospace),
        )
    }
}

/** Reset flanked by equal spacers so it sits centered. */
@Composable
fun SchulteControls(engine: SchulteEngine) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two weighted spacers take equal shares of the leftover width, and spacedBy adds the
        // same 10dp on each side of the key.
        Spacer(Modifier.weight(1f))
        DLKey(content = {
            Icon(Icons.Default.Refresh, contentDescription = null, tint = dlInk, modifier = Modifier.size(16.dp))
        }, wide = true, onClick = { engine.reset(); Haptics.tap() })
        Spacer(Modifier.weight(1f))
    }
}
