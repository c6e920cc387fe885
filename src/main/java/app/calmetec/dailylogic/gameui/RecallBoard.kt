/*
 * Draws a square memory board from the state held in RecallEngine. The engine first shows a
 * pattern, then takes the player's taps. RecallBoard starts a timer keyed on flashToken that calls
 * beginInput once the show time has passed. It shakes sideways while wrongFlash is set and lays
 * out side×side RecallCell squares. Each cell reads pattern in the SHOW phase and input otherwise,
 * and sends taps to the engine only during INPUT. RecallControls shows a prompt that depends on
 * the phase.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.RecallEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics

import kotlinx.coroutines.delay

@Composable
fun RecallBoard(engine: RecallEngine, size: Dp) {
    val gap = 10.dp
    // The gaps between cells are taken out before dividing, so the cells and gaps exactly fill
    // size. For example, 300dp with side 4 gives (300 − 30) / 4 = 67.5dp per cell.
    val cellSize = (size - gap * (engine.side - 1)) / engine.side

    // Drive the show phase; re-fires whenever a new flash token is issued.
    LaunchedEffect(engine.flashToken) {
        // The phase is checked when the effect starts, so a new token issued outside SHOW does not
        // start the timer. A token change cancels any pending delay and starts a new one.
        if (engine.phase == RecallEngine.Phase.SHOW) {
            // The show time grows with pattern length. A length of 5 gives 5 × 0.18 + 0.9 = 1.8 s,
            // which is a 1800 ms delay.
            val showTime = engine.currentLen * 0.18 + 0.9
            delay((showTime * 1000).toLong())
            engine.beginInput()
        }
    }

    // This offset, in pixels, is applied as translationX below. It springs to 8 while wrongFlash
    // is true and springs back to 0 when it clears.
    val shake by animateFloatAsState(
        targetValue = if (engine.wrongFlash) 8f else 0f,
        animationSpec = spring(),
        label = "recallShake"
    )

    Column(
        modifier = Modifier
            .width(size)
            .height(size)
            .graphicsLayer { translationX = shake },
        verticalArrangement = Arrangement.spacedBy(gap)
    ) {
        for (row in 0 until engine.side) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                for (col in 0 until engine.side) {
                    // Cells are numbered row by row. With side 4, row 2 and column 1 give index 9,
                    // which is the value compared against pattern and input.
                    val index = row * engine.side + col
                    RecallCell(engine = engine, index = index, cellSize = cellSize)
                }
            }
        }
    }
}

@Composable
private fun RecallCell(engine: RecallEngine, index: Int, cellSize: Dp) {
    // During SHOW the cell mirrors the target pattern. In every other phase it mirrors what the
    // player has tapped so far.
    val filled = if (engine.phase == RecallEngine.Phase.SHOW) {
        index in engine.pattern
    } else {
        index in engine.input
    }

    val scale by animateFloatAsState(
        targetValue = if (filled) 1.03f else 1.0f,
        animationSpec = tween(150),
        label = "recallScale"
    )

    // The click uses this source with no indication, so taps show no ripple; the fill change is
    // the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(14.dp)

    Box(
        modifier = Modifier
            .size(cellSize)
            .scale(scale)
            .then(
                if (filled) {
                    // The shadow is applied before clip, so the clip does not cut it off. Only
                    // filled cells get the accent glow, and only empty cells get the border.
                    Modifier.shadow(
                        elevation = 7.dp,
                        shape = shape,
                        ambientColor = dlAcc.copy(alpha = 0.45f),
                        spotColor = dlAcc.copy(alpha = 0.45f)
                    )
                } else Modifier
            )
            .clip(shape)
            .background(if (filled) dlAcc else dlOverlay(5.0), shape)
            .then(
                if (!filled) Modifier.border(1.5.dp, dlLine, shape) else Modifier
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                // Taps in any phase other than INPUT are ignored, so the player cannot change
                // input while the pattern is showing.
                if (engine.phase == RecallEngine.Phase.INPUT) {
                    engine.tap(index)
                    Haptics.tap()
                }
            }
    )
}

@Composable
fun RecallControls(engine: RecallEngine) {
    // The prompt follows the same SHOW check as the cells, so the text and the board switch
    // together when beginInput runs.
    val label = if (engine.phase == RecallEngine.Phase.SHOW) L("Watch carefully…") else L("Repeat the pattern")
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .wrapContentSize(Alignment.Center),
        color = dlMut,
        textAlign = TextAlign.Center,
        style = dl(16.0, DLWeight.bold)
    )
}
