/*
 * Draws the board and keypad for a code-breaking game whose state lives in a CodeEngine. CodeBoard
 * stacks the submitted guesses, each with its feedback pins, above the row being entered. Once
 * there are more than five guesses, the history moves into a fixed-height box that scrolls to the
 * bottom whenever a guess is added. CodeControls is a separate keypad that plays haptic and sound
 * feedback and then passes each tap to the engine's tapColor or backspace. Apart from scroll
 * position, the UI keeps no state of its own and reads guesses, feedback, current, colors and
 * slots from the engine on each composition.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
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
import app.calmetec.dailylogic.games.CodeEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/**
 * When there are more guesses than this, the history scrolls instead of growing the board.
 */
private const val codeMaxVisibleRows = 5
/**
 * Used both for each guess row and for the height of the scroll box, so the box fits whole rows.
 */
private val codeRowHeight = 42.dp
private val codeRowGap = 6.dp

@Composable
fun CodeBoard(engine: CodeEngine, size: Dp) {
    Column(modifier = Modifier.width(size), verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        val guesses = engine.guesses
        // The placeholder takes one row's height, the same as a single guess row.
        if (guesses.isEmpty()) {
            Box(modifier = Modifier.height(codeRowHeight), contentAlignment = Alignment.Center) {
                Text(text = L("Crack the secret code"), color = dlMut, style = dl(13.5, DLWeight.semibold))
            }
        } else if (guesses.size > codeMaxVisibleRows) {
            val scroll = rememberScrollState()
            // Keyed on the guess count, so each new guess reruns the effect and scrolls to the
            // newest row at the bottom.
            LaunchedEffect(guesses.size) { scroll.scrollTo(scroll.maxValue) }
            // With the constants above this is 42 × 5 + 6 × 4 = 234dp, which holds five rows and
            // the four gaps between them.
            val boxHeight = codeRowHeight * codeMaxVisibleRows + codeRowGap * (codeMaxVisibleRows - 1)
            Column(
                modifier = Modifier.height(boxHeight).verticalScroll(scroll),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                GuessRows(engine)
            }
        } else {
            GuessRows(engine)
        }
        CodeCurrentRow(engine)
    }
}

@Composable
private fun GuessRows(engine: CodeEngine) {
    Column(verticalArrangement = Arrangement.spacedBy(codeRowGap), horizontalAlignment = Alignment.Start) {
        // Each row index reads both guesses and feedback, so feedback needs an entry for every
        // guess.
        for (row in 0 until engine.guesses.size) CodeGuessRow(engine, row)
    }
}

@Composable
private fun CodeGuessRow(engine: CodeEngine, row: Int) {
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = Modifier.fillMaxWidth().height(codeRowHeight).clip(shape).background(dlCard, shape)
            .border(1.5.dp, dlLine, shape).padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically) {
            for (i in 0 until engine.slots) {
                Box(modifier = Modifier.size(26.dp).clip(CircleShape)
                    .background(engine.colors[engine.guesses[row][i]], CircleShape))
                if (i < engine.slots - 1) Spacer(modifier = Modifier.width(8.dp))
            }
            // Push the feedback pins to the right side of the row.
            Spacer(modifier = Modifier.weight(1f).width(8.dp))
            PinCluster(engine, row)
        }
    }
}

@Composable
private fun PinCluster(engine: CodeEngine, row: Int) {
    val fb = engine.feedback[row]
    // Rounds up so that two rows hold every pin: 4 slots give 2 columns and 5 slots give 3
    // columns.
    val cols = (engine.slots + 1) / 2
    val ink = dlInk
    val line = dlLine
    Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
        for (r in 0 until 2) {
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                for (c in 0 until cols) {
                    val i = r * cols + c
                    // Pins are numbered in reading order across the two rows, and cells past the
                    // slot count become blank 8dp boxes so the grid stays aligned.
                    if (i < engine.slots) Pin(i, fb, ink, line) else Box(modifier = Modifier.size(8.dp))
                }
            }
        }
    }
}

@Composable
private fun Pin(i: Int, fb: CodeEngine.Pins, ink: Color, line: Color) {
    Canvas(modifier = Modifier.size(8.dp)) {
        val d = size.minDimension
        // Pins do not map to particular slots. The first exact pins are filled, the next partial
        // pins are outlined, and the rest use the line color. For example, exact 1 and partial 2
        // with 4 slots give pin 0 filled, pins 1 and 2 outlined, and pin 3 plain.
        when {
            i < fb.exact -> drawCircle(ink, d / 2f)
            i < fb.exact + fb.partial -> {
                val sw = 1.6.dp.toPx()
                // The radius is shrunk by half the stroke width so the ring stays inside the 8dp
                // canvas.
                drawCircle(ink, d / 2f - sw / 2f, style = Stroke(sw))
            }
            else -> drawCircle(line, d / 2f)
        }
    }
}

@Composable
private fun CodeCurrentRow(engine: CodeEngine) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier = Modifier.fillMaxWidth().height(56.dp).clip(shape).background(dlAccTint(10.0), shape)
            .border(2.dp, dlAcc, shape),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            for (i in 0 until engine.slots) {
                // Null marks a slot not yet filled; otherwise the value is an index into
                // engine.colors.
                val c = engine.current[i]
                if (c != null) {
                    Box(modifier = Modifier.size(30.dp).clip(CircleShape)
                        .background(engine.colors[c], CircleShape))
                } else {
                    // The color is read into a local before the draw block, as PinCluster does
                    // with ink and line.
                    val lc = dlLine
                    Canvas(modifier = Modifier.size(30.dp)) {
                        val sw = 2.dp.toPx()
                        // Empty slots get a dashed ring with 4dp dashes and 4dp gaps, inset by
                        // half the stroke width.
                        drawCircle(lc, size.minDimension / 2f - sw / 2f, style = Stroke(sw,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx()))))
                    }
                }
            }
        }
    }
}

@Composable
fun CodeControls(engine: CodeEngine) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top) {
        // Each color key and the backspace key have weight 1, so all keys share the row width
        // evenly.
        for (i in engine.colors.indices) {
            // Feedback plays first, then the engine receives the color's index.
            DLKey(modifier = Modifier.weight(1f), onClick = { Haptics.tap(); SoundPlayer.tap(); engine.tapColor(i) }) {
                Box(modifier = Modifier.size(22.dp).clip(CircleShape).background(engine.colors[i], CircleShape))
            }
        }
        DLKey(modifier = Modifier.weight(1f), onClick = { Haptics.tap(); SoundPlayer.tap(); engine.backspace() }) {
            Canvas(modifier = Modifier.size(18.dp)) {
                val strong = dlAcc; val w = 1.8.dp.toPx()
                // The two diagonals, inset 2dp from the corners, draw the backspace key as an X.
                drawLine(strong, Offset(2.dp.toPx(), 2.dp.toPx()), Offset(size.width - 2.dp.toPx(), size.height - 2.dp.toPx()), w, StrokeCap.Round)
                drawLine(strong, Offset(size.width - 2.dp.toPx(), 2.dp.toPx()), Offset(2.dp.toPx(), size.height - 2.dp.toPx()), w, StrokeCap.Round)
            }
        }
    }
}
