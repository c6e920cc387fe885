/*
 * Draws a shape-sequence puzzle as a row of shape tiles that ends in an answer tile, and shows
 * three answer keys below it. Both composables read their state from SequenceEngine, so the board
 * and keys recompose whenever the engine's fields change. A tap on a key plays feedback and passes
 * the chosen shape to engine.answer. The engine then changes state: wrongShake starts a horizontal
 * shake of the row, revealed shows the answer, and highlightedAnswer outlines one key.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.design.DLShapeKind
import app.calmetec.dailylogic.design.DLShapeView
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.SequenceEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/**
 * Row offsets in dp, visited in order at 50 ms each, so a full shake takes 250 ms before the row
 * snaps back to zero.
 */
private val sequenceShakePhases = listOf(0f, -7f, 7f, -5f, 5f)

@Composable
fun SequenceBoard(engine: SequenceEngine, size: Dp) {
    // Six tiles with five 10.dp gaps fill exactly size. For example, a size of 350.dp gives 50.dp
    // tiles that are 62.5.dp tall.
    val seqTile = (size - 50.dp) / 6
    // Remembered so the current offset survives recomposition while the shake runs.
    val shake = remember { Animatable(0f) }
    // Keyed on wrongShake, so each change restarts the shake from its first phase; a relaunch
    // cancels the running animation. Before any wrong answer the row does not shake.
    LaunchedEffect(engine.wrongShake) {
        if (engine.wrongCount > 0) for (v in sequenceShakePhases) {
            // The easing { it } is linear, so each leg moves at constant speed.
            shake.animateTo(v, tween(50, easing = { it }))
        }
        // Snapping after the loop always leaves the row at rest, both when no shake ran and when
        // the last phase stops at 5f.
        shake.snapTo(0f)
    }
    Box(Modifier.width(size), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(26.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                Modifier.dlScreenIn().offset(x = shake.value.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                engine.roundIndex // read so the row recomposes when the round changes
                engine.puzzle.visible.forEach { ShapeTile(it, seqTile) }
                AnswerTile(engine, seqTile)
            }
            Text(L("What comes next?"), color = dlMut, style = dl(13.5, DLWeight.semibold))
        }
    }
}

@Composable
private fun ShapeTile(kind: DLShapeKind, t: Dp) {
    // The tile is 1.25 times as tall as it is wide. Clip, background and border share the same
    // 14.dp shape so their edges line up.
    Box(
        Modifier.width(t).height(t * 1.25f).clip(RoundedCornerShape(14.dp))
            .background(dlCard, RoundedCornerShape(14.dp)).border(1.5.dp, dlLine, RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        DLShapeView(kind, size = t * 0.52f)
    }
}

@Composable
private fun AnswerTile(engine: SequenceEngine, t: Dp) {
    Box(
        Modifier.width(t).height(t * 1.25f).clip(RoundedCornerShape(14.dp))
            .background(dlAccTint(12.0), RoundedCornerShape(14.dp)).border(2.dp, dlAcc, RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Once revealed, the correct shape pops in. Until then, the tile shows a question mark
        // whose text size comes from half the tile's dp value.
        if (engine.revealed) {
            Box(Modifier.dlPop(), contentAlignment = Alignment.Center) { DLShapeView(engine.puzzle.answer, size = t * 0.52f) }
        } else {
            Text("?", color = dlAcc, style = dl(t.value * 0.50, DLWeight.heavy))
        }
    }
}

@Composable
fun SequenceControls(engine: SequenceEngine) {
    // The three keys have equal weight, so they share the row width evenly in a fixed order.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AnswerKey(engine, DLShapeKind.CIRCLE, Modifier.weight(1f))
        AnswerKey(engine, DLShapeKind.TRIANGLE, Modifier.weight(1f))
        AnswerKey(engine, DLShapeKind.SQUARE, Modifier.weight(1f))
    }
}

@Composable
private fun AnswerKey(engine: SequenceEngine, kind: DLShapeKind, modifier: Modifier) {
    Box(modifier) {
        // Haptic and sound feedback fire before the engine handles the answer.
        DLKey(onClick = { Haptics.tap(); SoundPlayer.tap(); engine.answer(kind) }) { DLShapeView(kind, size = 22.dp) }
        // The outline is stacked over the key and sized with matchParentSize, so it follows the
        // key's bounds without changing the layout.
        if (engine.highlightedAnswer == kind) Box(Modifier.matchParentSize().border(2.dp, dlAcc, RoundedCornerShape(16.dp)))
    }
}
