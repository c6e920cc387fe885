/*
 * Draws a full-width pill button whose variant picks the fill and content colours, with a border
 * added only for GHOST. One remembered interaction source is handed to both dlPress and clickable.
 * The modifier chain is built first, then an optional icon and the label are centred in a Row.
 */
package app.calmetec.dailylogic.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke

import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlOnInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress

/**
 * The primary CTA: a full-width pill with a press effect from [dlPress].
 * [variant] selects fill/border; [height] defaults to 56.
 */
@Composable
fun DLButton(
    label: String,
    modifier: Modifier = Modifier,
    icon: DLIconName? = null,
    variant: DLButtonVariant = DLButtonVariant.ACCENT,
    height: Dp = 56.dp,
    onClick: () -> Unit,
) {
    // SOFT takes its fill from dlOverlay(5.0) rather than a fixed theme colour.
    val bg = when (variant) {
        DLButtonVariant.ACCENT -> dlAcc
        DLButtonVariant.INK -> dlInk
        DLButtonVariant.GHOST -> dlCard
        DLButtonVariant.SOFT -> dlOverlay(5.0)
    }
    // GHOST and SOFT both use dlInk for text and icon.
    val fg = when (variant) {
        DLButtonVariant.ACCENT -> Color.White
        DLButtonVariant.INK -> dlOnInk
        DLButtonVariant.GHOST, DLButtonVariant.SOFT -> dlInk
    }
    // remember keeps the same source across recompositions, so dlPress and clickable keep seeing
    // one shared press state.
    val interaction = remember { MutableInteractionSource() }

    // Height is set before the clip, so the CircleShape clip gives a pill of that height.
    // clickable passes indication = null, so it draws no default ripple of its own.
    val base = modifier
        .fillMaxWidth()
        .height(height)
        .dlPress(interaction)
        .clip(CircleShape)
        .background(bg, CircleShape)
        .clickable(interactionSource = interaction, indication = null, onClick = { onClick() })

    // The border is added after the background, so it is drawn over the fill. Only GHOST gets the
    // 1.5dp dlLine outline.
    val m = if (variant == DLButtonVariant.GHOST) {
        base.border(BorderStroke(1.5.dp, dlLine), CircleShape)
    } else {
        base
    }

    Row(
        modifier = m,
        horizontalArrangement = Arrangement.spacedBy(9.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // spacedBy puts the 9dp gap only between children, so a button with no icon has no gap and
        // the label stays centred.
        if (icon != null) {
            DLIcon(icon, 19.dp, fg, sw = 2.4f)
        }
        Text(
            text = label,
            style = dl(17.0, DLWeight.bold, -0.01),
            color = fg,
            textAlign = TextAlign.Center,
        )
    }
}
