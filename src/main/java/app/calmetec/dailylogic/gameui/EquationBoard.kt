/*
 * Draws the equation puzzle screen and its input keys from the state of an EquationEngine.
 * EquationBoard shows a row of progress dots and then either the current round or a finished
 * message. EquationRow places the left text, the blank and the right text, and HoleBox picks
 * between a single operator box and one box per answer digit. EquationControls shows operator keys
 * when the blank is an operator and a digit keypad with backspace otherwise. Every key calls back
 * into engine methods, and the board reads the engine's index, input, wrongCount and highlightOp
 * each time it is composed.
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
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.components.DLKey
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlGhost
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.games.EquationEngine
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

@Composable
fun EquationBoard(engine: EquationEngine, size: Dp) {
    // Each wrong answer flips the target offset, so the equation springs sideways
    val shakeX by animateDpAsState(if (engine.wrongCount % 2 == 0) 0.dp else 8.dp, spring(), label = "eqShake")
    Column(Modifier.width(size), verticalArrangement = Arrangement.spacedBy(34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
            // Rounds before engine.index get a filled accent dot and the current round also gets a
            // ring. For example, total 5 and index 2 gives dots 0 and 1 filled, and dot 2 ghosted
            // with a ring.
            for (i in 0 until engine.total) {
                Box(contentAlignment = Alignment.Center) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(if (i < engine.index) dlAcc else dlGhost))
                    if (i == engine.index) Box(Modifier.size(14.dp).border(2.dp, dlInk, CircleShape))
                }
            }
        }
        val cur = engine.current
        // A null current round is treated as the end of the rounds, so the finished text replaces
        // the equation.
        if (cur != null) Box(Modifier.dlScreenIn().offset(x = shakeX), Alignment.TopStart) {
            EquationRow(engine, cur)
        } else Text(L("Done!"), style = dl(44.0, DLWeight.heavy, -0.03), color = dlAcc)
    }
}

@Composable
private fun EquationRow(engine: EquationEngine, r: EquationEngine.Round) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Empty sides are skipped so the blank can sit at either end without spacedBy adding an
        // extra 12dp gap for an empty Text.
        if (r.left.isNotEmpty()) Part(r.left)
        HoleBox(engine, r)
        if (r.right.isNotEmpty()) Part(r.right)
    }
}

@Composable
private fun Part(text: String) {
    Text(text, style = dl(36.0, DLWeight.heavy, -0.02), color = dlInk)
}

@Composable
private fun HoleBox(engine: EquationEngine, r: EquationEngine.Round) {
    when (r.hole) {
        is EquationEngine.Hole.Op -> SingleBox("?", 56.dp, hot = true)
        is EquationEngine.Hole.Number -> {
            // One box per digit of the answer; the next box to fill is highlighted
            val target = r.hole.value.toString()
            val typed = engine.input
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The number of boxes comes from the answer's decimal string, and a negative
                // answer also gets a box for its minus sign. For example, answer 42 with input "4"
                // shows "4" in the first box and an empty, highlighted second box. Characters
                // typed beyond the answer's length are not drawn, and no box is highlighted then.
                for (i in target.indices) {
                    val active = i == typed.length
                    val char = if (i < typed.length) typed[i].toString() else ""
                    SingleBox(char, 44.dp, hot = active)
                }
            }
        }
    }
}

@Composable
private fun SingleBox(text: String, width: Dp, hot: Boolean) {
    // A hot box gets a 2dp border at full opacity, while the others get a 1.5dp border at half
    // alpha.
    Box(
        Modifier.width(width).height(60.dp).clip(RoundedCornerShape(14.dp))
            .background(dlAccTint(12.0), RoundedCornerShape(14.dp))
            .border(if (hot) 2.dp else 1.5.dp, dlAcc.copy(alpha = if (hot) 1f else 0.5f), RoundedCornerShape(14.dp)),
        Alignment.Center
    ) {
        Text(text, style = dl(28.0, DLWeight.heavy), color = dlAcc,
            textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 6.dp))
    }
}

@Composable
fun EquationControls(engine: EquationEngine) {
    val cur = engine.current
    // The operator keys appear only when a round exists and its blank is an operator. In every
    // other case, including when no round is left, the digit keypad is shown.
    if (cur != null && cur.isOpHole) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            for (sym in EquationEngine.opSymbols) {
                Box(Modifier.weight(1f), Alignment.TopStart) {
                    DLKey(onClick = { engine.tapOp(sym); Haptics.tap(); SoundPlayer.tap() }) {
                        Text(sym, style = dl(22.0, DLWeight.bold), color = dlInk)
                    }
                    // The outline is drawn over the key whose symbol equals engine.highlightOp,
                    // and matchParentSize gives it the key's size.
                    if (engine.highlightOp == sym) Box(Modifier.matchParentSize().border(2.dp, dlAcc, RoundedCornerShape(16.dp)))
                }
            }
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) { for (n in 1..5) KeypadKey(engine, n) }
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // Zero comes after 6 to 9 so this row also has five keys. Combined with
                // weight(1f), this makes both rows split their width into equal fifths.
                for (n in 6..9) KeypadKey(engine, n); KeypadKey(engine, 0)
            }
            // Unlike the digit and operator keys, backspace triggers only the haptic tap and plays
            // no sound.
            DLKey(onClick = { engine.backspace(); Haptics.tap() }) {
                Text("⌫", style = dl(22.0, DLWeight.bold), color = dlInk)
            }
        }
    }
}

@Composable
private fun RowScope.KeypadKey(engine: EquationEngine, n: Int) {
    Box(Modifier.weight(1f), Alignment.TopStart) {
        DLKey(onClick = { engine.tapDigit(n); Haptics.tap(); SoundPlayer.tap() }) {
            Text(n.toString(), style = dl(22.0, DLWeight.bold), color = dlInk)
        }
    }
}
