/*
 * Draws a Skyscrapers puzzle as an (n+2)-by-(n+2) grid of equal square cells: a ring of clue cells
 * with blank corners around n-by-n tappable entry cells. All it shows (size, the four clue arrays,
 * entries, selection) is read from the engine. Tapping a cell calls engine.select, and the
 * separate key row sends a height from 1 to n, or null from the clear key, through engine.tapKey.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.SkyscrapersEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun SkyscrapersBoard(engine: SkyscrapersEngine, size: Dp) {
    val n = engine.n
    val gap = 6.dp
    // A row holds n+2 cells with n+1 gaps between them, so for a size of 320dp and n = 4 each cell
    // is (320 - 6*5) / 6, about 48.3dp.
    val cell = (size - gap * (n + 1)) / (n + 2) // clue border + grid

    Column(
        modifier = Modifier.width(size),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start,
    ) {
        // top clues row (+ empty corners)
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            // Null clues draw an empty box so the corners keep the clue columns lined up with the
            // grid.
            ClueCell(null, cell)
            for (c in 0 until n) ClueCell(engine.top[c], cell)
            ClueCell(null, cell)
        }
        for (r in 0 until n) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                // Left and right clues are indexed by row and top and bottom clues by column, so
                // every clue sits at the end of the line it describes.
                ClueCell(engine.left[r], cell)
                for (c in 0 until n) EntryCell(engine, r, c, cell)
                ClueCell(engine.right[r], cell)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            ClueCell(null, cell)
            for (c in 0 until n) ClueCell(engine.bottom[c], cell)
            ClueCell(null, cell)
        }
    }
}

@Composable
private fun ClueCell(clue: Int?, cell: Dp) {
    Box(modifier = Modifier.size(cell), contentAlignment = Alignment.Center) {
        if (clue != null) Text("$clue", color = dlMut, style = dl(13.0, DLWeight.bold))
    }
}

@Composable
private fun EntryCell(engine: SkyscrapersEngine, r: Int, c: Int, cell: Dp) {
    val value = engine.entry(r, c)
    // Selection is a (row, column) pair; when it is null, no cell is highlighted.
    val selected = engine.selected?.let { it.first == r && it.second == c } ?: false
    val shape = RoundedCornerShape(10.dp)
    val mod = Modifier
        .size(cell)
        .clip(shape)
        .background(if (selected) dlAccTint(22.0) else dlCard, shape)
        .border(1.5.dp, if (selected) dlAcc else dlLine, shape)
        .pointerInput(r, c) {
            detectTapGestures(onTap = {
                engine.select(r, c)
                Haptics.tap()
            })
        }
    Box(mod, contentAlignment = Alignment.Center) {
        // An entry of 0 counts as empty and shows nothing; the digit's size is 46% of the cell
        // width, about 22 for a 48dp cell.
        if (value != 0) Text("$value", color = dlAcc, style = dl((cell.value * 0.46), DLWeight.bold))
    }
}

@Composable
fun SkyscrapersControls(engine: SkyscrapersEngine) {
    Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        val n = engine.n
        // One key per height from 1 to n plus the clear key, all weighted equally, so n+1 keys
        // share the row width.
        for (h in 1..n) {
            DLKey(Modifier.weight(1f), onClick = {
                engine.tapKey(h); Haptics.tap(); SoundPlayer.tap()
            }) {
                Text("$h", color = dlInk, style = dl(17.0, DLWeight.bold))
            }
        }
        // clear key
        DLKey(Modifier.weight(1f), onClick = {
            engine.tapKey(null); Haptics.tap(); SoundPlayer.tap()
        }) {
            Text("\u2715", color = dlInk, style = dl(17.0, DLWeight.bold))
        }
    }
}
