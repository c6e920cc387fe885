/*
 * Draws a Hitori puzzle as an n-by-n grid of rounded cells that fits a given square side, reading
 * each cell's clue and mark from HitoriEngine and sending taps back through engine.tap.
 * HitoriBoard works out one shared cell size and lays out rows of HitoriCell. Each cell picks its
 * fill, border, numeral colour and circle overlay from its mark. The board holds no puzzle state
 * of its own, so what it shows changes only through the engine.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.HitoriEngine

// ─────────────────────────────────────────────────────────────────────────────
// HitoriBoard — black / white numeral grid
//   • tapping a cell passes it to HitoriEngine.tap.
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun HitoriBoard(engine: HitoriEngine, size: Dp) {
    val n = engine.n
    val gap = 4.dp
    // The n cells in a row share the side minus the n-1 gaps between them, so with a side of 300dp
    // and n=5 each cell is (300 - 4*4) / 5 = 56.8dp.
    val cell = (size - gap * (n - 1)) / n
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(gap, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        for (r in 0 until n) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top
            ) {
                for (c in 0 until n) HitoriCell(engine, r, c, cell)
            }
        }
    }
}

@Composable
private fun HitoriCell(engine: HitoriEngine, r: Int, c: Int, cell: Dp) {
    // Row-major flat index, so r=2, c=3 with n=5 gives 13; marks and tap must use the same layout.
    val i = r * engine.n + c
    val m = engine.marks[i]
    val shape = RoundedCornerShape(cell * 0.16f)
    // Remembered so one source lives across recompositions; dlPress and clickable share it, and
    // indication = null keeps clickable from drawing its own press effect.
    val interaction = remember { MutableInteractionSource() }
    Box(
        Modifier
            .size(cell)
            .dlPress(interaction)
            .clip(shape)
            .background(if (m == HitoriEngine.Mark.BLACK) dlInk else dlCard, shape)
            .then(
                if (m != HitoriEngine.Mark.BLACK) Modifier.border(1.dp, dlLine, shape)
                else Modifier
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = { engine.tap(i) }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Black cells hide their numeral and draw no border, leaving a plain dark tile.
        if (m != HitoriEngine.Mark.BLACK) {
            Text(
                (engine.clues[r][c]).toString(),
                style = dl(cell.value * 0.44, DLWeight.bold),
                color = if (m == HitoriEngine.Mark.CIRCLE) dlMut else dlInk
            )
        }
        // The ring is inset by 10% of the cell, and its stroke is 5% of the cell but never thinner
        // than 2dp.
        if (m == HitoriEngine.Mark.CIRCLE) {
            Box(
                Modifier.size(cell).padding(cell * 0.1f)
                    .border(maxOf(2.dp, cell * 0.05f), dlAcc, CircleShape)
            )
        }
    }
}

@Composable
fun HitoriControls(engine: HitoriEngine) {
    // Intentionally empty.
}
