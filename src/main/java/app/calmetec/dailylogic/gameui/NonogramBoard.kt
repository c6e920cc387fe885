/*
 * Draws an 8×8 nonogram grid with its row and column clues, plus a two-key picker for the engine's
 * input mode. All state is read from the NonogramEngine: the clues from colClues and rowClues,
 * each cell's mark from cells, and the selected key from mode. Tapping a cell calls engine.tap,
 * and tapping a key calls engine.pickMode; both also fire Haptics.tap and SoundPlayer.tap.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.games.NonogramEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun NonogramBoard(engine: NonogramEngine, size: Dp) {
    val rowClueW = 64.dp; val header = 30.dp; val gc = 6.dp
    // The width left after the row-clue column is split evenly over 8 cells, so the clues plus the
    // grid fill exactly size. For example, size 320dp gives (320 − 64) / 8 = 32dp per cell.
    val cell = (size - rowClueW) / 8f
    Column(Modifier.width(size)) {
        // column clues
        Row(Modifier.width(size).padding(start = rowClueW)) {
            // The start padding of rowClueW lines each clue stack up above its own cell column.
            // Arrangement.Bottom packs the numbers down toward the grid inside the fixed 30dp
            // header.
            repeat(8) { c ->
                Column(Modifier.width(cell).height(header).padding(bottom = 5.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
                    engine.colClues[c].forEach { Text("$it", style = dl(11.5, DLWeight.bold), color = dlMut) }
                }
            }
        }
        repeat(8) { r ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Row clues are pushed right with 3dp between numbers, and gc leaves a gap before
                // the first cell.
                Row(modifier = Modifier.width(rowClueW).padding(end = gc), horizontalArrangement = Arrangement.spacedBy(3.dp, Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    engine.rowClues[r].forEach { Text("$it", style = dl(11.5, DLWeight.bold), color = dlMut) }
                }
                repeat(8) { c -> CellButton(engine, r, c, cell) }
            }
        }
    }
}

@Composable
private fun CellButton(engine: NonogramEngine, r: Int, c: Int, cell: Dp) {
    val mark = engine.cells[r][c]
    // remember keeps one interaction source per cell across recompositions. The same source goes
    // to both dlPress and clickable, so the press styling follows real taps, and indication = null
    // leaves dlPress as the only press effect.
    val src = remember { MutableInteractionSource() }
    Box(Modifier.size(cell).dlPress(src).background(if (mark == NonogramEngine.CellMark.FILLED) dlInk else dlCard)
        .clickable(interactionSource = src, indication = null) { engine.tap(r, c); Haptics.tap(); SoundPlayer.tap() }
        .clipToBounds(), contentAlignment = Alignment.Center) {
        // The cross glyph scales with the cell: a 32dp cell passes 16.0 to dl.
        if (mark == NonogramEngine.CellMark.CROSSED) Text("×", style = dl(0.5 * cell.value, DLWeight.semibold), color = dlMut)
        // grouping borders every 4
        Box(Modifier.fillMaxWidth().height(if (r % 4 == 0) 2.dp else 1.dp).background(dlLine).align(Alignment.TopCenter))
        Box(Modifier.fillMaxWidth().height(1.dp).background(dlLine).align(Alignment.BottomCenter))
        // Columns 0 and 4 get a 2dp left edge, the same way rows 0 and 4 get a 2dp top edge.
        Box(Modifier.width(if (c % 4 == 0) 2.dp else 1.dp).fillMaxHeight().background(dlLine).align(Alignment.CenterStart))
        Box(Modifier.width(1.dp).fillMaxHeight().background(dlLine).align(Alignment.CenterEnd))
    }
}

@Composable
fun NonogramControls(engine: NonogramEngine) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // A key shows as selected when its mode equals engine.mode, and weight 1f gives both keys
        // equal width.
        DLKey(Modifier.weight(1f), engine.mode == NonogramEngine.Mode.FILL, onClick = { engine.pickMode(NonogramEngine.Mode.FILL); Haptics.tap(); SoundPlayer.tap() }) {
            Box(Modifier.size(18.dp).background(dlInk))
        }
        DLKey(Modifier.weight(1f), engine.mode == NonogramEngine.Mode.MARK, onClick = { engine.pickMode(NonogramEngine.Mode.MARK); Haptics.tap(); SoundPlayer.tap() }) {
            Text("×", style = dl(16.0, DLWeight.semibold))
        }
    }
}
