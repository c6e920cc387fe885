/*
 * Reusable Compose pieces (chips, keypad keys, a switch, section headings, a toast and a screen
 * frame) built on shared design colors and the dl text style. Each tappable piece keeps one
 * remembered MutableInteractionSource and passes it to both dlPress and clickable, with indication
 * set to null, so dlPress sees the same presses that clickable emits and no default indication is
 * drawn. DLScreen paints the background and then holds content in a padded column capped at
 * DL.contentMaxWidth and centered, scrolling vertically only when asked.
 */
package app.calmetec.dailylogic.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlBg
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOnInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress

/**
 * Components — the DL* primitives (atoms plus the scrolling frame).
 */

/** `DLChip` — item chip: an icon, an optional label and an optional badge. */
@Composable
fun DLChip(
    modifier: Modifier = Modifier,
    icon: DLIconName? = null,
    label: String? = null,
    size: Dp = 44.dp,
    bg: Color = dlCard,
    color: Color = dlInk,
    badge: String? = null,
    fontSize: Double = 15.0,
    minWidth: Dp? = null,
    radius: Dp? = null,
    expands: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // Remembered so the same source survives recomposition; dlPress and clickable both read this
    // one source.
    val src = remember { MutableInteractionSource() }
    // With no radius given, corners are half the height, so a 44dp chip gets 22dp corners and
    // pill-shaped ends.
    val shape = RoundedCornerShape(radius ?: (size / 2))
    // The outer Box lets the badge overlay the chip; the Row is composed first, so the badge draws
    // on top of it.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Modifier order matters: size is set before dlPress and clip, background follows the
        // clip, and clickable is attached only when onClick is given, so chips without a handler
        // take no clicks. Padding is added only for a label, so an icon-only chip stays square at
        // its default minimum width.
        Row(
            modifier = Modifier
                .height(size)
                .widthIn(min = minWidth ?: size)
                .then(if (expands) Modifier.fillMaxWidth() else Modifier)
                .dlPress(src)
                .clip(shape)
                .background(bg, shape)
                .then(
                    if (onClick != null)
                        Modifier.clickable(
                            interactionSource = src,
                            indication = null,
                            onClick = onClick,
                        )
                    else Modifier,
                )
                .padding(horizontal = if (label != null) 16.dp else 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
        ) {
            // The icon is scaled to 42% of the chip height: a 44dp chip gives about 18.5dp.
            icon?.let { DLIcon(it, size * 0.42f, color, 2.1f) }
            if (label != null) {
                // Kept to one line; text that does not fit is cut off rather than ellipsized.
                Text(
                    text = label,
                    color = color,
                    style = dl(fontSize, DLWeight.semibold, em = -0.01),
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
        // The badge sits at the top-end corner, shifted 3dp right and 3dp up so it overhangs the
        // edge. A one-character badge stays an 18dp circle, while longer text stretches it into a
        // pill with 5dp side padding.
        if (badge != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 3.dp, y = (-3).dp)
                    .widthIn(min = 18.dp)
                    .height(18.dp)
                    .clip(CircleShape)
                    .background(dlAcc)
                    .padding(horizontal = 5.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = badge,
                    color = Color.White,
                    style = dl(11.0, DLWeight.bold),
                )
            }
        }
    }
}

/** `DLKey` — one key of a keypad. */
@Composable
fun DLKey(
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    wide: Boolean = false,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Same shared interaction source as in DLChip; clickable is always attached here because
    // onClick is required.
    val src = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(16.dp)
    // Wide keys are at least 96dp and size to their content plus 20dp padding; other keys fill the
    // width their parent gives them and have no padding.
    val sized = if (wide) Modifier.widthIn(min = 96.dp) else Modifier.fillMaxWidth()
    Box(
        modifier = modifier
            .then(sized)
            .height(52.dp)
            .dlPress(src)
            .clip(shape)
            .background(if (accent) dlAcc else dlCard, shape)
            .clickable(
                interactionSource = src,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = if (wide) 20.dp else 0.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** `DLToggle` — toggle switch. */
@Composable
fun DLToggle(
    isOn: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The knob's x offset animates over 220 ms. On a 52dp track with a 28dp knob, 2dp leaves a 2dp
    // left gap when off, and 22dp leaves 52 − 22 − 28 = 2dp on the right when on.
    val knob by animateDpAsState(
        targetValue = if (isOn) 22.dp else 2.dp,
        animationSpec = tween(220),
        label = "knob",
    )
    // The track is accent-colored when on and takes the dlOverlay color when off.
    val bg = if (isOn) dlAcc else dlOverlay(13.0)
    val src = remember { MutableInteractionSource() }
    // The switch holds no state of its own: a tap only reports the negated value, so the caller
    // must pass the new value back as isOn or the knob will not move.
    Box(
        modifier = modifier
            .size(width = 52.dp, height = 32.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable(
                interactionSource = src,
                indication = null,
                onClick = { onToggle(!isOn) },
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // CenterStart centers the 28dp knob vertically in the 32dp track, leaving 2dp above and
        // below.
        Box(
            modifier = Modifier
                .offset(x = knob)
                .size(28.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}

/** `DLSectionTitle` — small heading, with an optional right-aligned action. */
@Composable
fun DLSectionTitle(
    title: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The two padding calls stack, adding 2dp on each side and 28dp above and 12dp below the
    // heading.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp)
            .padding(top = 28.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = title,
            color = dlInk,
            style = dl(20.0, DLWeight.heavy, em = -0.02),
        )
        // The weighted spacer takes the remaining width, pushing the action to the right edge.
        Box(modifier = Modifier.weight(1f))
        if (action != null) {
            // Remembered inside the branch, so the source exists only while an action label is
            // shown.
            val src = remember { MutableInteractionSource() }
            // The label is clickable even when onAction is null; the tap then does nothing.
            Text(
                text = action,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(
                        interactionSource = src,
                        indication = null,
                        onClick = { onAction?.invoke() },
                    )
                    .padding(4.dp),
                color = dlMut,
                style = dl(14.0, DLWeight.semibold),
            )
        }
    }
}

/** `DLToast` — small confirmation pill. */
@Composable
fun DLToast(
    text: String,
    modifier: Modifier = Modifier,
) {
    // CircleShape on a row wider than it is tall gives fully rounded ends.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(dlInk)
            .padding(horizontal = 20.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The accent check mark always comes before the message.
        DLIcon(DLIconName.CHECK, 15.dp, dlAcc, 3f)
        Text(
            text = text,
            color = dlOnInk,
            style = dl(14.5, DLWeight.semibold, em = -0.01),
        )
    }
}

// ── Screen frame (optionally scrolling vertically) ──────────

/** Screen frame with a capped width, inside padding; scrolls vertically when [scrolls] is true. */
@Composable
fun DLScreen(
    modifier: Modifier = Modifier,
    topPad: Dp = 64.dp,
    hPad: Dp = 20.dp,
    bottomPad: Dp = 40.dp,
    scrolls: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The outer Box fills the screen and paints dlBg, so the background also covers the margins
    // beside the width-capped content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(dlBg),
        contentAlignment = Alignment.TopStart,
    ) {
        // In the scrolling branch the content Box does not fill the height, since vertical space
        // inside verticalScroll is unbounded.
        if (scrolls) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                contentAlignment = Alignment.TopCenter,
            ) {
                // widthIn(max) comes before fillMaxWidth, so content fills the available width
                // only up to DL.contentMaxWidth, and TopCenter centers it on wider screens. The
                // padding is applied inside that cap.
                Box(
                    modifier = Modifier
                        .widthIn(max = DL.contentMaxWidth)
                        .fillMaxWidth()
                        .padding(start = hPad, top = topPad, end = hPad, bottom = bottomPad),
                ) { content() }
            }
        } else {
            // Without scrolling, the frame stays within the screen height.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // fillMaxHeight lets the content use the full screen height, for example to place
                // elements at the bottom.
                Box(
                    modifier = Modifier
                        .widthIn(max = DL.contentMaxWidth)
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(start = hPad, top = topPad, end = hPad, bottom = bottomPad),
                ) { content() }
            }
        }
    }
}
