/*
 * Renders a Stroop color game from a StroopEngine. StroopBoard shows a word that spells one
 * color's name but is drawn in another color's ink, and StroopControls lays out one tappable
 * swatch per engine color. Both read engine state (current, wrongFlash, highlighted, colorCount)
 * while composing. Tapping a swatch sends that color's index to engine.answer and then fires a
 * haptic tap. The board shakes when wrongFlash is set and shows a finished message once current
 * becomes null.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.Animatable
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.StroopEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics

@Composable
fun StroopBoard(engine: StroopEngine, size: Dp) {
    // shakeX holds the horizontal offset in dp units, and remember keeps it across recompositions
    // so a running spring is not reset.
    val shakeX = remember { Animatable(0f) }
    // Jump sideways on a wrong answer, then spring back to rest.
    LaunchedEffect(engine.wrongFlash) {
        shakeX.snapTo(if (engine.wrongFlash) 8f else 0f)
        shakeX.animateTo(0f, spring())
    }

    Column(
        modifier = Modifier.width(size).fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Zero-height spacers still count as children for spacedBy, so they add a 28dp gap above
        // the prompt and below the word.
        Spacer(Modifier.height(0.dp))
        Text(
            L("Tap the ink color"),
            color = dlMut,
            style = dl(15.0, DLWeight.semibold),
        )
        // A null current trial means the round has ended, so the finished text replaces the word.
        val current = engine.current
        if (current != null) {
            Box(
                modifier = Modifier
                    .dlScreenIn()
                    .offset(x = shakeX.value.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The text is the name of wordColor while its ink is inkColor, and the player must
                // answer with the ink.
                Text(
                    engine.name(current.wordColor).uppercase(),
                    color = engine.color(current.inkColor),
                    style = dl(56.0, DLWeight.heavy, -0.018),
                )
            }
        } else {
            Text(
                L("Done!"),
                color = dlAcc,
                style = dl(48.0, DLWeight.heavy, -0.03),
            )
        }
        Spacer(Modifier.height(0.dp))
    }
}

@Composable
fun StroopControls(engine: StroopEngine) {
    val n = engine.colorCount
    // Up to four colors fit on one row, and more wrap into rows of three; for example, n = 5 gives
    // cols 3 and rows [0,1,2] and [3,4].
    val cols = if (n <= 4) n else 3
    // Chunk colors into rows of `cols`.
    val rows = (0 until n).toList().chunked(cols)
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { rowColors ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                rowColors.forEach { i ->
                    ColorKey(engine = engine, i = i, modifier = Modifier.weight(1f))
                }
                // pad short rows so widths stay consistent
                repeat(cols - rowColors.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ColorKey(engine: StroopEngine, i: Int, modifier: Modifier) {
    val interaction = remember { MutableInteractionSource() }
    // The highlighted key gets a 3dp border in dlInk drawn over its swatch.
    val isHl = engine.highlighted == i
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(engine.color(i), RoundedCornerShape(16.dp))
            .dlPress(interaction)
            .then(
                if (isHl) Modifier.border(3.dp, dlInk, RoundedCornerShape(16.dp)) else Modifier,
            )
            .clickableNoIndication(interaction) {
                // The answer reaches the engine before the haptic fires.
                engine.answer(i); Haptics.tap()
            },
    )
}

// Clickable with no indication; the press feedback comes from dlPress.
private fun Modifier.clickableNoIndication(
    interaction: MutableInteractionSource,
    onClick: () -> Unit,
): Modifier = clickable(interactionSource = interaction, indication = null, onClick = onClick)
