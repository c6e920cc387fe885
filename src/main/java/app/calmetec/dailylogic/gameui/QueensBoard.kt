/*
 * Draws a 7×7 Queens board and its two-key tool picker straight from a QueensEngine. Each cell
 * reads its mark, its region and whether it is a given from the engine. A tap on a non-given cell
 * goes to engine.tap, and the picker keys go to engine.pickTool, each followed by a haptic tap and
 * a sound. All puzzle state stays in the engine, so these composables hold only their interaction
 * sources and redraw from the engine's current values.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.games.QueensEngine
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

// Fixed fill per colour region id 0..6.
private val QUEENS_REGION_PALETTE = listOf(
    Color(0xFFB07CF7), // 0 purple
    Color(0xFF6FA8F5), // 1 blue
    Color(0xFF5CC98A), // 2 green
    Color(0xFFF2B84B), // 3 amber
    Color(0xFFF28B82), // 4 coral
    Color(0xFF4FC3C7), // 5 teal
    Color(0xFFE88BC4), // 6 pink
)

/// 7×7 Queens grid: one crown per row, column and colour region.
@Composable
internal fun QueensBoard(engine: QueensEngine, size: Dp) {
    // With size 300.dp the cell side is (300 − 6 × 3) / 7 ≈ 40.3 dp, so seven cells and six gaps
    // span exactly size.
    val gap = 3.dp
    // Seven cells and six gaps fill the width.
    val cell = (size - gap * 6) / 7
    // Seven rows and six gaps make the height equal to size as well, so the board is a square of
    // side size.
    Column(
        modifier = Modifier.width(size),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.Start,
    ) {
        for (r in 0 until 7) {
            Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                // Cells index engine.marks and engine.regions by [r][c], so both must hold at
                // least 7 rows of 7 entries.
                for (c in 0 until 7) QueensCell(engine, r, c, cell)
            }
        }
    }
}

@Composable
private fun QueensCell(engine: QueensEngine, r: Int, c: Int, cell: Dp) {
    val mark = engine.marks[r][c]
    val given = engine.isGiven(r, c)
    val shape = RoundedCornerShape(cell * 0.16f)
    // Remembered per cell and shared by dlPress and clickable, so the shrink follows this cell's
    // own presses; a given gets neither.
    val interaction = remember { MutableInteractionSource() }
    // Region ids wrap around the palette size, so id 9 would take index 2, green, while ids 0..6
    // map one to one. dlPress comes before clip, so the whole rounded tile scales.
    Box(
        Modifier
            .size(cell)
            .let { if (!given) it.dlPress(interaction) else it }
            .clip(shape)
            .background(QUEENS_REGION_PALETTE[engine.regions[r][c] % QUEENS_REGION_PALETTE.size], shape)
            .let {
                // Givens are fixed: no click handler and no press effect.
                if (given) it
                else it.clickable(interactionSource = interaction, indication = null) {
                    engine.tap(r, c); Haptics.tap(); SoundPlayer.tap()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // NONE leaves only the region colour; a crown is drawn at 80% of the cell and a cross at
        // 38%.
        when (mark) {
            // Given crowns are dark, placed ones white.
            QueensEngine.Mark.QUEEN -> DLGlyph(GameId.QUEENS, cell * 0.8f, if (given) dlColor(0x171715) else Color.White)
            QueensEngine.Mark.CROSS -> DLIcon(DLIconName.X, cell * 0.38f, Color.White.copy(alpha = 0.85f), sw = 2.6f)
            QueensEngine.Mark.NONE -> {}
        }
    }
}

/// Crown / cross tool picker.
@Composable
internal fun QueensControls(engine: QueensEngine) {
    // Both keys take equal weight and split the row's width.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The picked tool's key is accented and draws its mark in white.
        val queen = engine.tool == QueensEngine.Tool.QUEEN
        DLKey(Modifier.weight(1f), queen, onClick = { engine.pickTool(QueensEngine.Tool.QUEEN); Haptics.tap(); SoundPlayer.tap() }) {
            DLGlyph(GameId.QUEENS, 26.dp, if (queen) Color.White else dlInk)
        }
        // Any tool other than QUEEN selects this key, so exactly one of the two keys is selected
        // at a time.
        DLKey(Modifier.weight(1f), !queen, onClick = { engine.pickTool(QueensEngine.Tool.CROSS); Haptics.tap(); SoundPlayer.tap() }) {
            DLIcon(DLIconName.X, 18.dp, if (!queen) Color.White else dlInk, sw = 2.4f)
        }
    }
}
