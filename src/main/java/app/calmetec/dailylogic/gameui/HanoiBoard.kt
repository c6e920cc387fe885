/*
 * Draws the puzzle board from a HanoiEngine's three peg lists and sends taps and button presses
 * back to the engine. HanoiBoard splits the width into three equal columns and stacks layers in a
 * fixed-height Box: base, pegs, hint highlights, disks, then invisible tap targets, each drawn
 * over the ones before it. Each disk's place is found again on every composition by searching the
 * pegs. The top disk of the selected peg is raised and tinted. HanoiControls offers undo and
 * restart.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.games.HanoiEngine

@Composable
fun HanoiBoard(engine: HanoiEngine, size: Dp) {
    val diskCount = engine.diskCount
    val pegW = size / 3
    // More than five disks get 20dp disks with 3dp gaps instead of 24dp and 6dp, which keeps a
    // tall stack lower in the box.
    val diskH = if (diskCount > 5) 20.dp else 24.dp
    val diskGap = if (diskCount > 5) 3.dp else 6.dp
    val diskMinW = 26.dp
    // The widest disk (disk == diskCount) comes out at pegW - 4dp, leaving 2dp on each side; e.g.
    // pegW 120dp and 3 disks give a 30dp step and widths 56, 86 and 116dp.
    val diskStep = (pegW - diskMinW - 4.dp) / diskCount.toFloat()

    // Centre of column p, e.g. p = 1 with pegW 120dp gives 180dp.
    fun pegX(p: Int) = pegW * (p + 0.5f)
    // Peg and stack position holding the given disk.
    fun location(disk: Int): Pair<Int, Int> {
        for (p in 0..2) {
            // Index 0 is the bottom of the stack, since a higher index is drawn higher up.
            val i = engine.pegs[p].indexOf(disk)
            if (i >= 0) return p to i
        }
        // A disk found on no peg is drawn at the bottom of peg 0.
        return 0 to 0
    }
    Box(
        modifier = Modifier.width(size).height(190.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            Modifier
                .offset(x = 0.dp, y = 178.dp - 4.dp)
                .width(size)
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(dlOverlay(8.0))
        )
        for (p in 0..2) {
            val cx = pegX(p)
            Box(
                Modifier
                    .offset(x = cx - 3.5.dp, y = 94.dp - 70.dp)
                    .width(7.dp)
                    .height(140.dp)
                    .clip(RoundedCornerShape(3.5.dp))
                    .background(dlOverlay(10.0))
            )
        }
        val hint = engine.hintMove
        if (hint != null) {
            for (p in listOf(hint.from, hint.to)) {
                val hShape = RoundedCornerShape(18.dp)
                val hcx = pegX(p)
                Box(
                    Modifier
                        .offset(x = hcx - (pegW - 6.dp) / 2, y = 90.dp - 87.dp)
                        .width(pegW - 6.dp)
                        .height(174.dp)
                        .clip(hShape)
                        .background(dlAcc.copy(alpha = 0.07f), hShape)
                        .border(2.dp, dlAcc.copy(alpha = 0.45f), hShape)
                )
            }
        }

        for (disk in 1..diskCount) {
            val (peg, pos) = location(disk)
            // Only the top disk of the selected peg counts as selected.
            val sel = engine.selectedPeg == peg && pos == engine.pegs[peg].size - 1
            val dw = diskMinW + diskStep * disk.toFloat()
            // This is the disk's centre line, e.g. pos 2 with 24dp disks and 6dp gaps gives 164 -
            // 12 - 60 = 92dp, or 82dp when selected; the offset below subtracts half the height to
            // get the top edge.
            val y = 164.dp - diskH / 2 - (diskGap + diskH) * pos.toFloat() - if (sel) 10.dp else 0.dp
            val shape = RoundedCornerShape(diskH / 2)
            Box(
                Modifier
                    .offset(x = pegX(peg) - dw / 2, y = y - diskH / 2)
                    .width(dw)
                    .height(diskH)
                    .clip(shape)
                    .background((if (sel) dlAcc else dlInk).copy(alpha = (1.0 - disk * 0.06).toFloat()), shape)
            )
        }
        // The tap targets come last so they sit above the disks, and each covers its full column,
        // so a tap anywhere in a column reaches tapPeg for that peg.
        for (p in 0..2) {
            val cx = pegX(p)
            Box(
                Modifier
                    .offset(x = cx - pegW / 2, y = 90.dp - 90.dp)
                    .width(pegW)
                    .height(180.dp)
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = { engine.tapPeg(p) })
                    }
            )
        }
    }
}


@Composable
fun HanoiControls(engine: HanoiEngine) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Undo takes the width left over, and Restart keeps its own size.
        DLKey(
            modifier = Modifier.weight(1f),
            onClick = { engine.undo() },
        ) { Text("↺", fontSize = 22.sp, fontWeight = FontWeight.Bold) }
        DLKey(accent = true, wide = true, onClick = { engine.restart() }) {
            Text("Restart", fontSize = 22.sp)
        }
    }
}
