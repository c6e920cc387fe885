package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.games.FutoshikiEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/// The Futoshiki board: an N x N grid of cells with comparison signs between adjacent cells.
/// Pure render + feedback; the `FutoshikiEngine` owns all state.
///
/// Sizing: the whole board (cells + the sign gutters as gaps) fits inside `size`.
@Composable
fun FutoshikiBoard(engine: FutoshikiEngine, size: Dp) {
    val n = engine.n
    val gap = if (n == 4) 20.dp else 16.dp
    // size = n*cell + (n-1)*gap  =>  cell = (size - (n-1)*gap) / n.
    val cell = (size - (n - 1) * gap) / n
    Column(
        modifier = Modifier.width(size),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        for (r in 0 until n) {
            CellRow(engine, r, n, cell, gap)
            // Sign rows sit only between cell rows, so an n-row board has n-1 sign rows; with n =
            // 4 that is 4 cell rows and 3 sign rows, which is what the gap term in the cell
            // formula counts.
            if (r < n - 1) SignRow(engine, r, n, cell, gap)
        }
    }
}

/// One row of cells plus the signs between horizontally adjacent cells.
@Composable
private fun CellRow(engine: FutoshikiEngine, r: Int, n: Int, cell: Dp, gap: Dp) {
    Row(verticalAlignment = Alignment.Top) {
        for (c in 0 until n) {
            FutoshikiCell(engine, r, c, cell)
            if (c < n - 1) {
                Box(modifier = Modifier.size(gap, cell), contentAlignment = Alignment.Center) {
                    Sign(engine.signRight(r, c), false, cell)
                }
            }
        }
    }
}

/// The vertical-sign row between row r and r+1.
@Composable
private fun SignRow(engine: FutoshikiEngine, r: Int, n: Int, cell: Dp, gap: Dp) {
    Row(verticalAlignment = Alignment.Top) {
        for (c in 0 until n) {
            Box(modifier = Modifier.size(cell, gap), contentAlignment = Alignment.Center) {
                Sign(engine.signBelow(r, c), true, cell)
            }
            // This square keeps the sign cells lined up under the cell columns, so each vertical
            // sign stays centred under its own cell.
            if (c < n - 1) Box(Modifier.size(gap, gap)) // corner gutter
        }
    }
}

/// A flat comparison sign: the back chevron rotated by orientation and direction; nothing when
/// no constraint lands there.
@Composable
private fun Sign(lessThan: Boolean?, vertical: Boolean, cell: Dp) {
    if (lessThan != null) {
        // The back chevron is rotated so its point follows the comparison: 0 or 180 degrees
        // between horizontal neighbours, plus or minus 90 degrees between vertical ones. The icon
        // is a third of a cell wide, so it fits a gap of 16 to 20 dp.
        val deg = if (vertical) {
            if (lessThan) 90f else -90f
        } else if (lessThan) 0f else 180f
        DLIcon(DLIconName.BACK, cell * 0.3f, dlMut, 2.6f, Modifier.rotate(deg))
    }
}

@Composable
private fun FutoshikiCell(engine: FutoshikiEngine, r: Int, c: Int, cell: Dp) {
    val given = engine.isGiven(r, c)
    val value = engine.value(r, c)
    // A null selection counts as "not selected", so no cell is highlighted before the first tap.
    val selected = engine.selected?.let { it.first == r && it.second == c } ?: false
    val shape = RoundedCornerShape(10.dp)
    val interaction = remember { MutableInteractionSource() }

    val bg = if (selected) dlAccTint(22.0) else dlCard
    val ringColor = dlLine
    var m = Modifier
        .size(cell)
        .clip(shape)
        .background(bg, shape)
        .border(1.5.dp, ringColor, shape)
    // givens are locked (tap does nothing, no press affordance); player cells select.
    if (!given) m = m.dlPress(interaction).pointerInput(r, c) {
        detectTapGestures(onTap = { engine.select(r, c); Haptics.tap() })
    }
    Box(modifier = m, contentAlignment = Alignment.Center) {
        // A value of 0 means the cell is empty and draws no digit.
        if (value != 0) {
            Text(
                value.toString(),
                style = dl(
                    0.42 * cell.value,
                    if (given) DLWeight.semibold else DLWeight.bold,
                ),
                color = if (given) dlInk else dlAcc,
            )
        }
    }
}

/// The per-game key bar: the 1..N digit keys + a backspace key.
@Composable
fun FutoshikiControls(engine: FutoshikiEngine) {
    Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        for (d in 1..engine.n) {
            // The lambda is remembered per engine and digit, so DLKey gets the same click handler
            // on every recomposition.
            val tap = remember(engine, d) { { tap(engine, d) } }
            DLKey(Modifier.weight(1f), onClick = tap) {
                Text(d.toString(), style = dl(17.0, DLWeight.bold), color = dlInk)
            }
        }
        // Backspace: a key tap with no digit.
        val clear = remember(engine) { { tap(engine, null) } }
        DLKey(Modifier.weight(1f), onClick = clear) {
            DLIcon(DLIconName.X, size = 16.dp, color = dlAcc)
        }
    }
}

/**
 * Every key tap goes through here, so the digit keys and the clear key give the same haptic and
 * sound feedback after the engine update.
 */
private fun tap(engine: FutoshikiEngine, d: Int?) {
    engine.tapKey(d)
    Haptics.tap()
    SoundPlayer.tap()
}
