/*
 * Renders a math quiz screen from the state of a `MathEngine`: a row of progress dots, the current
 * question, answer slots filled from the typed input, and a numeric keypad. `MathBoard` and its
 * private `AnswerSlots` only read the engine (`total`, `index`, `current`, `input`, `wrongCount`).
 * `MathControls` and `KeypadKey` write to it through `tapDigit` and `backspace`. The board shows
 * whatever state those calls leave behind, and when `current` is null a "Done!" message replaces
 * the question and slots.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardBackspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlGhost
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.MathEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun MathBoard(engine: MathEngine, size: Dp) {
    // Shake on wrong answers
    val shake by animateDpAsState(
        targetValue = if (engine.wrongCount % 2 == 0) 0.dp else 8.dp,
        animationSpec = spring(),
        label = "mathShake"
    )
    Box(modifier = Modifier.fillMaxSize().width(size), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(36.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // progress dots
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each dot is an 8dp circle, accent-coloured when its index is below
                // `engine.index`. For example, with total 5 and index 2, dots 0 and 1 are filled
                // and dot 2 gets the ring.
                repeat(engine.total) { i ->
                    Box(contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier.size(8.dp)
                                .clip(CircleShape)
                                .background(if (i < engine.index) dlAcc else dlGhost)
                        )
                        if (i == engine.index) {
                            // A 14dp outline drawn over the 8dp dot in the same centred Box,
                            // marking the question in progress.
                            Box(modifier = Modifier.size(14.dp).border(2.dp, dlInk, CircleShape))
                        }
                    }
                }
            }
            // A null question means none is left, so the elvis branch shows the finish text
            // instead of the question and slots.
            engine.current?.let { q ->
                Box(modifier = Modifier.dlScreenIn(), contentAlignment = Alignment.TopStart) {
                    // Limited to one line and clipped rather than ellipsized, so an over-long
                    // question is cut off at the edge.
                    Text(
                        q.text,
                        color = dlInk,
                        style = dl(58.0, DLWeight.heavy, em = -0.03),
                        maxLines = 1,
                        overflow = TextOverflow.Clip
                    )
                }
                // Only the answer slots take the shake offset; the question text stays put.
                Box(
                    modifier = Modifier.offset(x = shake),
                    contentAlignment = Alignment.TopStart
                ) {
                    AnswerSlots(engine, q)
                }
            } ?: Text(L("Done!"), color = dlAcc, style = dl(54.0, DLWeight.heavy, em = -0.03))
        }
    }
}

@Composable
private fun AnswerSlots(engine: MathEngine, q: MathEngine.Question) {
    // The slot count is the length of the answer's string form, so an answer of 144 gives three
    // slots.
    val len = q.answer.toString().length
    val filled = engine.input
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        repeat(len) { i ->
            val isFilled = i < filled.length
            // The cursor is the first empty slot. Once the input is as long as the answer, no slot
            // is highlighted, and any characters beyond `len` are not drawn.
            val isCursor = i == filled.length
            Box(
                modifier = Modifier.width(62.dp).height(76.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (isFilled) dlAccTint(14.0) else dlGhost.copy(alpha = 0.45f), RoundedCornerShape(16.dp))
                    .border(
                        width = if (isCursor) 2.5.dp else 1.5.dp,
                        color = if (isCursor) dlAcc else dlLine,
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Indexing `filled` is in range here because `isFilled` guarantees `i` is below
                // its length.
                if (isFilled) Text(filled[i].toString(), color = dlAcc, style = dl(34.0, DLWeight.heavy))
            }
        }
    }
}

@Composable
fun MathControls(engine: MathEngine) {
    // Digits 1–5 sit on the first row and 6–9 then 0 on the second, each weighted equally so both
    // rows split the width evenly. Backspace spans the full width underneath.
    Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
            for (n in 1..5) KeypadKey(engine, n, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
            for (n in 6..9) KeypadKey(engine, n, modifier = Modifier.weight(1f))
            KeypadKey(engine, 0, modifier = Modifier.weight(1f))
        }
        // Backspace gives haptic feedback only, while digit keys also play a sound.
        DLKey(modifier = Modifier.fillMaxWidth(), onClick = { engine.backspace(); Haptics.tap() }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardBackspace, contentDescription = "Backspace",
                modifier = Modifier.size(22.dp), tint = dlInk)
        }
    }
}

@Composable
private fun KeypadKey(engine: MathEngine, n: Int, modifier: Modifier) {
    // Each digit is passed to the engine first, then haptic and tap-sound feedback fire.
    DLKey(modifier = modifier, onClick = {
        engine.tapDigit(n); Haptics.tap(); SoundPlayer.tap()
    }) {
        Text(n.toString(), color = dlInk, style = dl(22.0, DLWeight.bold))
    }
}
