/*
 * Renders a short illustrated how-to-play list for one puzzle game. GameTutorial takes the game's
 * fixed steps from stepsFor and shows each one as a rounded card row, with a 60 dp picture on the
 * left and the caption filling the rest. ArtView chooses the picture by TutorialArt case: the
 * game's gradient glyph, a short text symbol, an accent icon, a tiny character grid drawn through
 * MiniGrid and CellView, or a row of shapes. No state is kept; every composition rebuilds the rows
 * straight from the GameId, so changing a tutorial means editing the data in stepsFor.
 */
package app.calmetec.dailylogic.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.gameGradient
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLShapeKind
import app.calmetec.dailylogic.design.DLShapeView
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L

/**
 * Column of step cards for one game, in the order stepsFor lists them; the caller supplies any
 * scrolling or outer padding.
 */
@Composable
fun GameTutorial(id: GameId) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // One card per TutorialStep; nothing here limits the count, so extra steps added to
        // stepsFor simply stack with the same 12 dp gaps.
        stepsFor(id).forEach { step ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(dlOverlay(4.0))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The picture slot is fixed at 60 dp so captions line up across all cards whatever
                // art case is drawn; every ArtView branch also sizes itself to 60 dp.
                Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
                    ArtView(id, step.art)
                }
                // Caption text is passed through L before display, and weight(1f) gives it all
                // width left after the picture and the 14 dp gap, so long captions wrap instead of
                // pushing the picture.
                Text(
                    L(step.caption),
                    style = dl(14.5, DLWeight.medium),
                    color = dlInk,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Draws one tutorial picture inside a 60 dp tile; the game is needed only by the Glyph case, which
 * reuses the game's own gradient and glyph.
 */
@Composable
private fun ArtView(game: GameId, art: TutorialArt) {
    when (art) {
        is TutorialArt.Glyph -> {
            // Glyph case: a circle filled with the gradient built from game.info.gradTop and
            // gradBottom, with the game's glyph at 32 dp in the middle.
            Box(
                Modifier
                    .size(60.dp)
                    .clip(CircleShape)
                    .background(gameGradient(game.info.gradTop, game.info.gradBottom)),
                contentAlignment = Alignment.Center,
            ) { DLGlyph(game, 32.dp) }
        }
        is TutorialArt.Symbol -> {
            // Symbol case: short text on a card tile, with 4 dp side padding so wide symbols do
            // not touch the rounded edges.
            Box(
                Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(dlCard)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Strings longer than four characters drop from 22 to 17 so they fit one line; for
                // example "0  1" (length 4) stays at 22, while "1 2 3" (length 5) and "+ − × ÷"
                // (length 7) use 17. Anything still too wide is cut off by maxLines = 1 with Clip
                // rather than wrapping.
                Text(
                    art.text,
                    style = dl(if (art.text.length > 4) 17.0 else 22.0, DLWeight.heavy, -0.02),
                    color = dlInk,
                    textAlign = TextAlign.Center, maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
        is TutorialArt.Icon -> {
            // Icon case: the named icon at 26 dp in the accent color on a tinted accent tile, with
            // sw set to 2.4f.
            Box(
                Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(dlAccTint(14.0)),
                contentAlignment = Alignment.Center,
            ) { DLIcon(art.name, 26.dp, dlAcc, sw = 2.4f) }
        }
        is TutorialArt.Grid -> {
            // Grid case: the rows are drawn by MiniGrid, which sizes its cells from the longest
            // row.
            Box(
                Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(dlCard),
                contentAlignment = Alignment.Center,
            ) { MiniGrid(art.rows) }
        }
        is TutorialArt.Shapes -> {
            Box(
                Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(dlCard),
                contentAlignment = Alignment.Center,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                    // Every shape is drawn at 10 dp with a 5 dp gap, so four shapes take 55 dp and
                    // fit the 60 dp box; the Shapes lists in stepsFor hold at most four kinds.
                    art.kinds.forEach { k -> DLShapeView(k, 10.dp, dlInk) }
                }
            }
        }
    }
}

/**
 * Draws each string as one row of cells with a 2 dp gap, one cell per character, interpreted by
 * CellView.
 */
@Composable
private fun MiniGrid(rows: List<String>) {
    // Column count is the longest row's length; an empty list falls back to 1, which only selects
    // the larger cell size below.
    val cols = rows.maxOfOrNull { it.length } ?: 1
    // Three or more columns use 13 dp cells: 3 × 13 + 2 × 2 = 43 dp, which fits the 60 dp tile.
    // Narrower grids get 15 dp cells (2 × 15 + 2 = 32 dp). Row count does not affect the size, so
    // tall grids are not shrunk.
    val cell = if (cols >= 3) 13.dp else 15.dp
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                // Rows are laid out on their own, so a shorter string gives a row with fewer cells
                // rather than padded blanks.
                row.forEach { ch -> Box(Modifier.size(cell), contentAlignment = Alignment.Center) { CellView(ch) } }
            }
        }
    }
}

/**
 * Maps one grid character to a cell drawing: space is an empty gap, '#' a cell filled with dlInk,
 * 'o' a cell filled with dlAcc, '.' an empty outlined cell. Any other character is shown as its
 * own label inside an outline.
 */
@Composable
private fun CellView(ch: Char) {
    val shape = RoundedCornerShape(3.dp)
    when (ch) {
        ' ' -> Box(Modifier.fillMaxSize())
        '#' -> Box(Modifier.fillMaxSize().clip(shape).background(dlInk))
        'o' -> Box(Modifier.fillMaxSize().clip(shape).background(dlAcc))
        '.' -> Box(Modifier.fillMaxSize().clip(shape).border(1.2.dp, dlLine, shape))
        else -> Box(Modifier.fillMaxSize().clip(shape).border(1.2.dp, dlLine, shape), contentAlignment = Alignment.Center) {
            // Fallback labels use 9 size text so a single digit fits a 13 dp cell; "5.o" therefore
            // draws an outlined 5, an empty outline and an accent cell.
            Text(ch.toString(), style = dl(9.0, DLWeight.heavy), color = dlInk)
        }
    }
}

/**
 * Fixed tutorial data per game; every branch lists exactly two steps. Because this when is an
 * expression with no else branch, adding a GameId value stops compilation until it gets a branch
 * here.
 */
private fun stepsFor(game: GameId): List<TutorialStep> = when (game) {
    // Digits in Grid rows become labeled cells, while 'o' and '.' mark filled and empty spots
    // around them.
    GameId.SUDOKU -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("5.o", "o3.", ".o7")), "Each row, column and 3×3 box holds 1–9 exactly once."),
        TutorialStep(TutorialArt.Symbol("1 2 3"), "Tap a cell, then a number. Tap the same number again to erase."),
    )
    GameId.BINAIRO -> listOf(
        TutorialStep(TutorialArt.Symbol("0  1"), "Balance the 0s and 1s in every row and column."),
        TutorialStep(TutorialArt.Grid(listOf("#.#", ".#.", "#..")), "Three identical digits may never touch in a line."),
    )
    GameId.NONOGRAM -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("o.o", ".o.", "o.o")), "The number clues give the runs of filled cells per line."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Fill cells or mark × to reveal the hidden picture."),
    )
    GameId.QUEENS -> listOf(
        TutorialStep(TutorialArt.Symbol("♛"), "Place one crown per row, column and colored region."),
        TutorialStep(TutorialArt.Icon(DLIconName.X), "Crowns never touch — not even diagonally. Use × to rule cells out."),
    )
    // Four shapes is the most any Shapes list here holds, matching the width limit noted in
    // ArtView.
    GameId.SEQUENCE -> listOf(
        TutorialStep(TutorialArt.Shapes(listOf(DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.SQUARE, DLShapeKind.RING)), "Read the row of shapes and find the logic."),
        TutorialStep(TutorialArt.Symbol("?"), "Pick the shape that comes next, every round."),
    )
    // In this grid the '#' cells are solid dlInk squares and the digits are drawn as outlined
    // labels around them.
    GameId.MINES -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("1#1", "#2#", "1#1")), "Numbers count the mines touching that cell."),
        TutorialStep(TutorialArt.Icon(DLIconName.FLAG), "Dig safe cells or flag every mine. Your first dig is always safe."),
    )
    // Glyph art shows the game's own gradient icon instead of a custom drawing; NUMBERLINK and
    // WORDLE reuse it the same way.
    GameId.HANOI -> listOf(
        TutorialStep(TutorialArt.Glyph, "Move the whole tower to the rightmost peg."),
        TutorialStep(TutorialArt.Icon(DLIconName.UNDO), "One disk at a time — a bigger disk never rests on a smaller one."),
    )
    GameId.LIGHTSOUT -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("o#o", "#o#", "o#o")), "Tapping a light flips it and its four neighbors."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Find the taps that switch every light off."),
    )
    // The '.' in "45." draws as an empty outlined cell, standing for the empty space among the
    // numbered tiles.
    GameId.SLIDE -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("123", "45.", "678")), "Slide tiles into the empty space."),
        TutorialStep(TutorialArt.Symbol("1→2→3"), "Order the numbers left to right, top to bottom."),
    )
    GameId.CODE -> listOf(
        TutorialStep(TutorialArt.Symbol("● ◯ ●"), "Build a guess of colors and check it."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Filled pin = right spot; hollow pin = right color, wrong spot."),
    )
    GameId.FUTOSHIKI -> listOf(
        TutorialStep(TutorialArt.Symbol("1 ‹ 2"), "No number repeats in any row or column."),
        TutorialStep(TutorialArt.Symbol("‹  ›"), "Respect every < and > sign between cells."),
    )
    GameId.SKYSCRAPERS -> listOf(
        TutorialStep(TutorialArt.Symbol("2   1"), "Edge clues count the towers visible from there."),
        TutorialStep(TutorialArt.Grid(listOf("132", "321", "213")), "Heights never repeat in a row or column."),
    )
    GameId.MATH -> listOf(
        TutorialStep(TutorialArt.Symbol("17 − 3"), "Solve each operation in your head."),
        TutorialStep(TutorialArt.Symbol("= 14"), "Type the answer on the keypad — two-digit answers too."),
    )
    GameId.EQUATION -> listOf(
        TutorialStep(TutorialArt.Symbol("3 + ? = 9"), "One piece of the equation is hidden."),
        TutorialStep(TutorialArt.Symbol("+ − × ÷"), "Type the missing number or pick the right sign."),
    )
    GameId.SCHULTE -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("123", "456", "789")), "Tap the numbers in order: 1, then 2, then 3…"),
        TutorialStep(TutorialArt.Symbol("→ 25"), "Clear the whole grid as fast as you can."),
    )
    GameId.STROOP -> listOf(
        TutorialStep(TutorialArt.Symbol("RED"), "A color word is shown in a different ink color."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Tap the INK color — not what the word says."),
    )
    GameId.RECALL -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("o.o", ".o.", "o..")), "Cells light up for a moment — memorize them."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Tap them all back. One more is added each round."),
    )
    // Three identical circles take 40 dp with the 5 dp gaps, centered in the tile.
    GameId.COUNT -> listOf(
        TutorialStep(TutorialArt.Shapes(listOf(DLShapeKind.CIRCLE, DLShapeKind.CIRCLE, DLShapeKind.CIRCLE)), "Count how many of the target shape are shown."),
        TutorialStep(TutorialArt.Symbol("3 4 5"), "Tap the right number before the timer runs out."),
    )
    GameId.WORDLE -> listOf(
        TutorialStep(TutorialArt.Symbol("? ? ?"), "Type any word — you know how many letters it has."),
        TutorialStep(TutorialArt.Glyph, "Green = right spot · orange = in the word, wrong spot. 6 tries."),
    )
    GameId.HITORI -> listOf(
        TutorialStep(TutorialArt.Grid(listOf("2#4", "#13", "32#")), "Shade cells so no number repeats in a row or column."),
        TutorialStep(TutorialArt.Icon(DLIconName.CHECK), "Shaded cells never touch; white cells stay connected."),
    )
    // The second grid uses '#' for path cells and '.' for the two gaps, all drawn as 13 dp cells
    // because each row has three columns.
    GameId.NUMBERLINK -> listOf(
        TutorialStep(TutorialArt.Glyph, "Connect each pair of matching dots with a path."),
        TutorialStep(TutorialArt.Grid(listOf("#.#", "###", "#.#")), "Paths never cross and must fill every cell — drag to draw."),
    )
}
