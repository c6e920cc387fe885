/*
 * Draws a sliding-puzzle board and a restart key for a SlideEngine. SlideBoard splits one square
 * side into n cells with fixed gaps and emits a tile per value. Each tile looks up its own grid
 * spot in the engine's tiles list and springs there. Taps pass through canMove and slide, and the
 * key calls reset, so the composables read puzzle state from the engine and keep none of it
 * themselves.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import app.calmetec.dailylogic.games.SlideEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/**
 * Board Slide — a sliding-puzzle board sized to ONE square side; the number of tiles per side comes
 * from the engine.
 */
@Composable
fun SlideBoard(engine: SlideEngine, size: Dp) {
    val n = engine.side
    val gap = 6.dp
    // Cells share the side after removing n-1 gaps, so with 300dp and n=4 each cell is (300-18)/4
    // = 70.5dp.
    val cell = (size - gap * (n - 1)) / n
    Box(Modifier.size(size), contentAlignment = Alignment.TopStart) {
        // Value 0 is never drawn, which leaves one cell blank. The loop runs in value order, so
        // each call slot stays bound to one value and its animation state follows that tile.
        for (v in 1 until n * n) SlideTile(engine, v, cell)
    }
}

@Composable
private fun SlideTile(engine: SlideEngine, value: Int, cell: Dp) {
    // A value missing from tiles falls back to index 0, the top-left cell.
    val idx = engine.tiles.indexOf(value).takeIf { it >= 0 } ?: 0
    val n = engine.side
    val r = idx / n
    val c = idx % n
    // Tiles are home in row-major order: with n=4, value 6 belongs at index 5, which is row 1,
    // column 1.
    val isHome = idx == value - 1
    val isHint = engine.hintTile == value
    // Spring-glide to the new cell; the hint tile is lifted out in tint.
    val x by animateDpAsState((cell + 6.dp) * c, spring(), label = "slideX")
    val y by animateDpAsState((cell + 6.dp) * r, spring(), label = "slideY")
    // The same source drives the press squash and the click, and with indication null no ripple is
    // drawn.
    val ix = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier
            .offset(x, y)
            .size(cell)
            .dlPress(ix)                                   // squash-to-press on the glide tile
            .clip(shape)
            .background(if (isHint) dlAccTint(22.0) else dlCard, shape)
            .border(1.5.dp, if (isHint) dlAcc else dlLine, shape)
            .clickable(interactionSource = ix, indication = null) {
                // Only a legal move gives feedback and reaches the engine.
                if (engine.canMove(value)) { Haptics.tap(); SoundPlayer.tap(); engine.slide(value) }
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            "$value",
            style = dl(0.4 * cell.value, DLWeight.heavy),
            color = if (isHome) dlAcc else dlInk,          // a tile already home glows accent
        )
    }
}

/** Board Slide — a key that resets the puzzle. */
@Composable
fun SlideControls(engine: SlideEngine) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Equal-weight spacers on both sides center the key.
        Spacer(Modifier.weight(1f))
        DLKey(accent = true, onClick = { Haptics.tap(); SoundPlayer.tap(); engine.reset() }) { Text("New") }
        Spacer(Modifier.weight(1f))
    }
}
