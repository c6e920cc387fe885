/*
 * Draws the counting game from a CountEngine. CountBoard shows the current round's target shape
 * and its scattered items, and CountControls shows one key per answer option. Both read engine
 * state (current, index, wrongFlash, highlighted), so they redraw when it changes, and the keys
 * pass the chosen number back through engine.answer. When current is null, the board shows a
 * finished message and the controls show no keys.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLShapeView
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.games.CountEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics

/** Counting game board: a "How many <shape> ?" header above the round's
 *  scattered shapes, which shake sideways when a wrong answer is flashed.
 *  `index` is read so the board recomposes when it changes. */
@Composable
fun CountBoard(engine: CountEngine, size: Dp) {
    // remember keeps one Animatable across recompositions, so the shake offset is not reset on
    // every redraw.
    val shakeX = remember { Animatable(0f) }
    // Keyed on wrongFlash, so this restarts whenever the flag flips: on true it jumps 8 units
    // right and springs back to 0, and on false it just settles at 0.
    LaunchedEffect(engine.wrongFlash) {
        shakeX.snapTo(if (engine.wrongFlash) 8f else 0f)
        shakeX.animateTo(0f, spring())
    }
    Column(
        Modifier.size(size), verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val round = engine.current
        if (round != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(L("How many"), color = dlMut, style = dl(16.0, DLWeight.bold))
                DLShapeView(round.targetKind, 16.dp, dlInk)
                Text("?", color = dlMut, style = dl(16.0, DLWeight.bold))
            }
            val idx = engine.index // read so the board recomposes when the index changes
            // BoxWithConstraints exposes maxWidth and maxHeight, so items can be placed as
            // fractions of the field, and the shake offset moves the whole field at once.
            BoxWithConstraints(
                Modifier.weight(1f).fillMaxSize().dlScreenIn().offset(x = shakeX.value.dp),
            ) {
                round.items.forEach { item ->
                    val shapeSize = 24.dp
                    // item.x and item.y act as fractions of the field, and subtracting half the
                    // 24dp size centres the shape on that point; for example, x = 0.5 in a
                    // 300dp-wide field gives a left edge at 150 - 12 = 138dp.
                    Box(
                        Modifier.offset(
                            maxWidth * item.x.toFloat() - shapeSize / 2,
                            maxHeight * item.y.toFloat() - shapeSize / 2,
                        ),
                    ) { DLShapeView(item.kind, shapeSize, dlInk) }
                }
            }
        } else {
            // The two weighted spacers split the spare height equally, which centres the text
            // vertically.
            Spacer(Modifier.weight(1f))
            Text(L("Done!"), color = dlAcc, style = dl(48.0, DLWeight.heavy, -0.03))
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Answer keys for the current round, one per option.
 */
@Composable
fun CountControls(engine: CountEngine) {
    val round = engine.current
    // A null round falls back to an empty option list, so the row stays empty.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        (round?.options ?: emptyList()).forEach { n ->
            Box(Modifier.weight(1f).height(52.dp)) {
                // Each box has weight 1, so the keys share the width equally, and the answer
                // reaches the engine before the haptic tap.
                DLKey(
                    onClick = {
                        engine.answer(n)
                        Haptics.tap()
                    },
                ) { Text("$n", color = dlInk, style = dl(18.0, DLWeight.bold)) }
                // Accent outline on the highlighted option.
                if (engine.highlighted == n) {
                    // matchParentSize fits the outline to the key's box without changing how that
                    // box is measured.
                    Box(
                        Modifier.matchParentSize().border(
                            2.5.dp, dlAcc, RoundedCornerShape(16.dp),
                        ),
                    )
                }
            }
        }
    }
}
