/*
 * Draws a Wordle-style game from a WordleEngine: WordleBoard lays out the guess grid with a
 * message beneath it, and WordleControls lays out an on-screen keyboard whose taps call
 * engine.type and engine.delete. Game state is read from the engine on each composition (guesses,
 * typed input, marks, solved and failed flags), so the grid and keys follow whatever the engine
 * holds. Each tile's letter and mark come from cellState, and tiles and keys map marks to colors
 * through paired background and foreground functions.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlGhost
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.games.WordleEngine
import app.calmetec.dailylogic.model.DLLoc

/**
 * Used both in the tile-size fit and as the row and column spacing, so the fitted tiles add up to
 * the space the grid actually takes.
 */
private val wordleGap = 6.dp

/**
 * Wordle grid: wordLength × maxRounds tiles plus the hint under it. The tile size is
 * fitted to [size] and capped at 44.dp. Carries the wrong-guess shake and the failed
 * answer line.
 */
@Composable
fun WordleBoard(engine: WordleEngine, size: Dp) {
    val wordLength = engine.wordLength
    val rows = engine.maxRounds
    // The tile is the smallest of the width per column, the height per row and 44.dp, with the
    // same size bounding both axes. Example: size 300.dp, 5 letters, 6 rows gives (300-24)/5 =
    // 55.2 and (300-30)/6 = 45, so the 44.dp cap wins.
    val tile = minOf(
        ((size - wordleGap * (wordLength - 1)) / wordLength),
        ((size - wordleGap * (rows - 1)) / rows),
        44.dp,
    )
    // Once the game is solved or failed no row is active, so no tile gets the active or cursor
    // outline; otherwise the active row is the first row after the submitted guesses.
    val activeRow = if (engine.solved || engine.isFailed) null else engine.guesses.size
    // The offset targets 7.dp while wrongShake is set and 0.dp otherwise; the low damping ratio
    // makes the spring overshoot and oscillate before settling.
    val shake by animateDpAsState(
        targetValue = if (engine.wrongShake) 7.dp else 0.dp,
        animationSpec = spring(dampingRatio = 0.35f, stiffness = 900f),
        label = "wordleShake",
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.offset(x = shake),   // the wrong-guess shake
                verticalArrangement = Arrangement.spacedBy(wordleGap),
                horizontalAlignment = Alignment.Start,
            ) {
                for (r in 0 until rows) {
                    Row(horizontalArrangement = Arrangement.spacedBy(wordleGap)) {
                        for (c in 0 until wordLength) Cell(engine, r, c, tile, activeRow)
                    }
                }
            }
            // The answer line takes precedence; the hint shows only before any guess, and nothing
            // shows under the grid after a guess on a game still running or solved.
            if (engine.isFailed) {
                Text(DLLoc.wordWas(engine.answer), color = dlInk, style = dl(15.0, DLWeight.heavy))
            } else if (engine.guesses.isEmpty()) {
                Text(
                    DLLoc.wordHint(engine.wordLength), color = dlMut, textAlign = TextAlign.Center,
                    style = dl(13.5, DLWeight.semibold), modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }
    }
}

@Composable
private fun Cell(engine: WordleEngine, r: Int, c: Int, tile: Dp, activeRow: Int?) {
    val (letter, m) = cellState(engine, r, c)
    val isActive = activeRow != null && r == activeRow
    // The cursor sits on the slot whose index equals the typed letter count. With a full row
    // (input size 5 of 5) no column matches, so no tile gets the cursor.
    val isCursor = isActive && c == engine.input.size
    val shape = RoundedCornerShape(tile * 0.2f)
    val filled = letter != null
    // Border priority: accent for the cursor, ghost for the rest of the active row, line color
    // everywhere else.
    val border = if (isCursor) dlAcc else if (isActive) dlGhost else dlLine
    val borderW = if (isCursor) 2.5.dp else 1.5.dp
    Box(
        // outline only on tiles that carry no mark yet
        Modifier
            .size(tile)
            .clip(shape)      // bound the fill to the (rounded) shape
            .background(cellBg(m, filled), shape)
            .then(if (m == WordleEngine.Mark.EMPTY) Modifier.border(borderW, border, shape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (letter != null) {
            // Letter size is 46% of the tile's dp value, e.g. 20.24 for a 44.dp tile.
            Text(letter.toString(), color = cellFg(m), style = dl(tile.value * 0.46, DLWeight.heavy))
        }
    }
}

/**
 * Submitted rows show each guessed letter with its mark from engine.marks; the current row shows
 * typed letters with an EMPTY mark until submitted; every other tile is blank. Called once per
 * cell, so marks is evaluated for each tile of a submitted row.
 */
private fun cellState(engine: WordleEngine, r: Int, c: Int): Pair<Char?, WordleEngine.Mark> = when {
    r < engine.guesses.size -> {
        val g = engine.guesses[r]
        g[c] to engine.marks(g)[c]
    }
    r == engine.guesses.size && !engine.solved && !engine.failed && c < engine.input.size ->
        engine.input[c] to WordleEngine.Mark.EMPTY
    else -> null to WordleEngine.Mark.EMPTY
}

@Composable
private fun cellBg(m: WordleEngine.Mark, filled: Boolean): Color = when (m) {
    WordleEngine.Mark.GREEN -> dlAcc
    WordleEngine.Mark.PRESENT -> dlColor(0xF0A23C)
    WordleEngine.Mark.ABSENT -> dlOverlay(13.0)
    // A typed but unsubmitted letter gets the card fill; a blank tile stays transparent so only
    // its outline shows.
    WordleEngine.Mark.EMPTY -> if (filled) dlCard else Color.Transparent
}

@Composable
private fun cellFg(m: WordleEngine.Mark): Color = when (m) {
    WordleEngine.Mark.GREEN, WordleEngine.Mark.PRESENT -> Color.White
    WordleEngine.Mark.ABSENT -> dlMut
    WordleEngine.Mark.EMPTY -> dlInk
}

// ── Keyboard controls ────────────────────────────────────────────────────────────

/** The keyboard rows + ⌫ on the bottom row, each key tinted by its mark. */
@Composable
fun WordleControls(engine: WordleEngine) {
    Column(
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The delete key is appended after the letters of the last row; letter keys split the
        // remaining width evenly through weight(1f), while the delete key keeps a fixed 52.dp.
        engine.keyboardRows.forEachIndexed { i, row ->
            Row(
                Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (ch in row) Key(engine, ch, Modifier.weight(1f))
                if (i == engine.keyboardRows.size - 1) DelKey(engine)
            }
        }
    }
}

@Composable
private fun Key(engine: WordleEngine, ch: Char, modifier: Modifier) {
    val m = engine.keyMark(ch)
    val shape = RoundedCornerShape(9.dp)
    // Remembered so the same interaction source survives recomposition; it is shared by dlPress
    // and clickable, whose null indication drops the default ripple so press feedback comes from
    // dlPress.
    val src = remember { MutableInteractionSource() }
    Box(
        modifier
            .height(48.dp)
            .clip(shape)
            .background(keyBg(m), shape)
            .dlPress(src)
            .clickable(src, null) { engine.type(ch) },
        contentAlignment = Alignment.Center,
    ) {
        Text(ch.toString(), color = keyFg(m), style = dl(15.5, DLWeight.bold))
    }
}

@Composable
private fun DelKey(engine: WordleEngine) {
    val shape = RoundedCornerShape(9.dp)
    val src = remember { MutableInteractionSource() }
    Box(
        Modifier
            .width(52.dp)
            .height(48.dp)
            .clip(shape)
            .background(dlOverlay(6.0), shape)
            .dlPress(src)
            .clickable(src, null) { engine.delete() },
        contentAlignment = Alignment.Center,
    ) { DLIcon(DLIconName.BACK, 20.dp, dlInk, 2.2f) }
}

@Composable
private fun keyBg(m: WordleEngine.Mark): Color = when (m) {
    WordleEngine.Mark.GREEN -> dlAcc
    WordleEngine.Mark.PRESENT -> dlColor(0xF0A23C)
    WordleEngine.Mark.ABSENT -> dlOverlay(16.0)
    WordleEngine.Mark.EMPTY -> dlCard
}

@Composable
private fun keyFg(m: WordleEngine.Mark): Color = when (m) {
    WordleEngine.Mark.GREEN, WordleEngine.Mark.PRESENT -> Color.White
    WordleEngine.Mark.ABSENT -> dlMut
    WordleEngine.Mark.EMPTY -> dlInk
}
