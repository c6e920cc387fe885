/*
 * Draws a 9×9 Sudoku grid from a SudokuEngine and a row of digit keys that drive it. Each cell
 * reads its given flag, value and the engine's current selection on every composition; tapping a
 * cell calls engine.select, and tapping a key calls engine.tapKey with that digit. Cells are
 * placed by absolute offset inside one clipped box, and the outer frame is drawn last so it sits
 * over the cell edges.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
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
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.SudokuEngine
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun SudokuBoard(engine: SudokuEngine, size: Dp) {
    // Each cell is a ninth of the board side, so a 360.dp board gives 40.dp cells.
    val cell = size / 9
    Box(
        Modifier
            .size(size)
            .clip(RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        for (r in 0..8) for (c in 0..8) {
            // With 40.dp cells, row 2 column 4 lands at x = 160.dp, y = 80.dp from the top-left
            // corner.
            SudokuCell(engine, r, c, cell, Modifier.offset(cell * c, cell * r))
        }
        // outer frame
        Box(Modifier.size(size).border(2.dp, dlInk, RoundedCornerShape(14.dp)))
    }
}

@Composable
private fun SudokuCell(engine: SudokuEngine, r: Int, c: Int, cellSize: Dp, modifier: Modifier) {
    val given = engine.isGiven(r, c)
    val v = engine.value(r, c)
    // Both row and column must match; with no selection the let yields null, and comparing with
    // true gives false.
    val isSel = engine.selected?.let { it.first == r && it.second == c } == true
    // Matches the whole row and column of the selection, including the selected cell, but the
    // isSel branch is checked first so that cell gets the stronger tint.
    val linked = engine.selected?.let { it.first == r || it.second == c } == true
    val bg = when {
        isSel -> dlAccTint(22.0)
        linked -> dlAccTint(7.0)
        else -> dlCard
    }
    Box(
        modifier
            .size(cellSize)
            .background(bg)
            .pointerInput(r, c) {
                detectTapGestures {
                    engine.select(r, c); Haptics.tap()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // A value of 0 means an empty cell, so no text is drawn.
        if (v != 0) {
            Text(
                v.toString(),
                style = dl(cellSize.value * 0.52, if (given) DLWeight.semibold else DLWeight.bold),
                color = if (given) dlInk else dlAcc,
            )
        }
        // Trailing and bottom cell dividers; thicker ink lines at 3×3 box boundaries.
        if (c < 8) Box(
            Modifier
                .align(Alignment.CenterEnd)
                .width(if (c % 3 == 2) 2.dp else 1.dp)
                .fillMaxHeight()
                .background(if (c % 3 == 2) dlInk else dlLine),
        )
        // Row 8 and column 8 get no divider because the outer frame covers that edge; rows and
        // columns 2 and 5 get the thick ink line.
        if (r < 8) Box(
            Modifier
                .align(Alignment.BottomCenter)
                .height(if (r % 3 == 2) 2.dp else 1.dp)
                .fillMaxWidth()
                .background(if (r % 3 == 2) dlInk else dlLine),
        )
    }
}

@Composable
fun SudokuControls(engine: SudokuEngine) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (1..9).forEach { n ->
            DLKey(Modifier.weight(1f), onClick = {
                engine.tapKey(n); Haptics.tap(); SoundPlayer.tap()
            }) {
                Text(n.toString(), style = dl(17.0, DLWeight.bold), color = dlInk)
            }
        }
    }
}
