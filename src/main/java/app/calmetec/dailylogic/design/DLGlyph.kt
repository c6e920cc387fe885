/*
 * Draws a small icon for each puzzle, picked by the GameId branch in DLGlyph and built from plain
 * Compose boxes, with one Canvas-drawn branch. Every measurement is a multiple of u, one tenth of
 * the requested size, so a glyph keeps its proportions at any size. The private helpers Dot, Ring,
 * Cap, RoundRectFill and grid3x3 each draw one primitive with an optional opacity, and the
 * branches stack them in Rows, Columns or Boxes.
 */
package app.calmetec.dailylogic.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.calmetec.dailylogic.model.GameId

/**
 * Per-puzzle glyph, drawn on a 10-unit grid scaled to [size].
 */
@Composable
fun DLGlyph(id: GameId, size: Dp = 54.dp, color: Color = Color.White, modifier: Modifier = Modifier) {
    // With the default 54.dp, u is 5.4.dp. Changing size rescales every part together, because no
    // branch uses a fixed dp value.
    val u = size / 10
    // The outer Box always has the full size and centers its content, so the smaller glyphs, such
    // as grids at 0.78 of size, get an even margin.
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        when (id) {
            // Alpha 0 hides the corner cells but keeps their space, so the five visible cells form
            // a plus sign. At 54.dp the grid side is 42.12.dp and the gap is 2.7.dp.
            GameId.SUDOKU -> grid3x3(size * 0.78f, u * 0.5f, radius = u * 0.9f, color = color,
                alphaAt = { i -> if (i in listOf(0, 2, 6, 8)) 0f else 1f })
            // A filled dot and a hollow ring share the same 3.4u diameter, so they line up along
            // the top edge.
            GameId.BINAIRO -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.9f), verticalAlignment = Alignment.Top,
            ) {
                Dot(u * 3.4f, color); Ring(u * 3.4f, u * 0.7f, color)
            }
            // Even indices 0, 2, 4, 6 and 8 are the corners and the center, so this gives a
            // checkerboard of full and dimmed cells.
            GameId.NONOGRAM -> grid3x3(size * 0.72f, u * 0.45f, radius = u * 0.55f, color = color,
                alphaAt = { i -> if (i % 2 == 0) 1f else 0.28f })
            // Queens: a chess queen character.
            GameId.QUEENS -> Text(
                text = "\u265b", color = color,
                fontSize = (size.value * 0.66f).sp,
            )
            // Sequence: a dot, a triangle and a faded rounded square.
            GameId.SEQUENCE -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.8f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row centers its items vertically, so these three shapes of heights 2.6u,
                // 2.8u and 2.5u share a midline.
                Dot(u * 2.6f, color)
                DLShapeView(DLShapeKind.TRIANGLE, u * 2.8f, color)
                RoundRectFill(u * 2.5f, u * 2.5f, u * 0.5f, color, 0.4f)
            }
            // Minesweeper: a flag marking a buried mine.
            GameId.MINES -> DLIcon(DLIconName.FLAG, size * 0.72f, color, sw = 2.4f)
            // Towers of Hanoi: stacked discs, widest at the bottom.
            GameId.HANOI -> Column(
                verticalArrangement = Arrangement.spacedBy(u * 0.55f), horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The widths 3u, 5u and 7u are centered horizontally, which stacks them into a
                // pyramid. The total height is 3 × 1.6u + 2 × 0.55u, or 5.9u.
                Cap(u * 3.0f, u * 1.6f, color); Cap(u * 5.0f, u * 1.6f, color)
                Cap(u * 7.0f, u * 1.6f, color, alpha = 0.55f)
            }
            // Lights Out: a 3x3 of round switches, the corners dimmed.
            GameId.LIGHTSOUT -> grid3x3(size * 0.78f, u * 0.5f, radius = u * 5f, color = color,
                alphaAt = { i -> if (i in listOf(0, 2, 6, 8)) 0.28f else 1f })
            // Sliding puzzle: a 2x2 of tiles with one dimmed slot.
            GameId.SLIDE -> Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(u * 0.6f), horizontalAlignment = Alignment.Start,
            ) {
                // Two tiles of 3.1u with a 0.6u gap make a 6.8u square in each direction.
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(u * 0.6f), verticalAlignment = Alignment.Top) {
                    RoundRectFill(u * 3.1f, u * 3.1f, u * 0.8f, color); RoundRectFill(u * 3.1f, u * 3.1f, u * 0.8f, color)
                }
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(u * 0.6f), verticalAlignment = Alignment.Top) {
                    // Only this last tile is dimmed, and it marks the empty slot.
                    RoundRectFill(u * 3.1f, u * 3.1f, u * 0.8f, color); RoundRectFill(u * 3.1f, u * 3.1f, u * 0.8f, color, alpha = 0.28f)
                }
            }
            // Code / Mastermind: a row of pegs.
            GameId.CODE -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.7f), verticalAlignment = Alignment.Top,
            ) {
                // The three pegs share a 2.1u diameter: filled, hollow, then faded.
                Dot(u * 2.1f, color); Ring(u * 2.1f, u * 0.55f, color); Dot(u * 2.1f, color, alpha = 0.45f)
            }
            // Futoshiki: two neighbors and a greater-than pointer.
            GameId.FUTOSHIKI -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.7f), verticalAlignment = Alignment.CenterVertically,
            ) {
                // The left tile at 2.4u is smaller than the right tile at 3.4u. Vertical centering
                // keeps both tiles level with the icon between them.
                RoundRectFill(u * 2.4f, u * 2.4f, u * 0.6f, color)
                DLIcon(DLIconName.BACK, u * 2.6f, color, sw = 3f)
                RoundRectFill(u * 3.4f, u * 3.4f, u * 0.6f, color)
            }
            // Skyscrapers: a skyline of three buildings.
            GameId.SKYSCRAPERS -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.7f), verticalAlignment = Alignment.Bottom,
            ) {
                // Bottom alignment puts the heights 3.2u, 6.4u and 4.6u on a shared baseline.
                Cap(u * 1.7f, u * 3.2f, color); Cap(u * 1.7f, u * 6.4f, color); Cap(u * 1.7f, u * 4.6f, color, alpha = 0.55f)
            }
            // Math: a plus sign. Equation: an equals sign.
            GameId.MATH -> Box(contentAlignment = Alignment.Center) { Cap(u * 6.4f, u * 1.6f, color); Cap(u * 1.6f, u * 6.4f, color) }
            // The two bars are 6.2u wide and 1.5u tall, with a 1.3u gap. The lower bar is faded.
            GameId.EQUATION -> Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(u * 1.3f), horizontalAlignment = Alignment.Start,
            ) {
                Cap(u * 6.2f, u * 1.5f, color); Cap(u * 6.2f, u * 1.5f, color, alpha = 0.55f)
            }
            // The lambda ignores the index, so all nine cells are drawn at full opacity.
            GameId.SCHULTE -> grid3x3(size * 0.78f, u * 0.55f, radius = u * 0.55f, color = color, alphaAt = { 1f })
            // The Box centers both parts, and the dot is composed after the ring, so it draws on
            // top inside the ring.
            GameId.STROOP -> Box(contentAlignment = Alignment.Center) { Ring(u * 6.4f, u * 0.9f, color); Dot(u * 2.8f, color) }
            // The lit cells are indices 0, 2, 4, 5 and 7. Every other cell is dimmed to 0.28.
            GameId.RECALL -> grid3x3(size * 0.78f, u * 0.55f, radius = u * 0.55f, color = color,
                alphaAt = { i -> if (i in listOf(0, 2, 4, 5, 7)) 1f else 0.28f })
            // The three-dot row sits above the two-dot row. Horizontal centering puts the lower
            // pair between the upper dots.
            GameId.COUNT -> Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(u * 0.9f), horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(u * 0.9f)) { Dot(u * 1.9f, color); Dot(u * 1.9f, color); Dot(u * 1.9f, color) }
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(u * 0.9f)) { Dot(u * 1.9f, color); Dot(u * 1.9f, color) }
            }
            // Wordle: three letter tiles, the center one at full strength.
            GameId.WORDLE -> Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(u * 0.7f), verticalAlignment = Alignment.Top,
            ) {
                // The middle tile has no alpha argument, so it stays at full strength, while both
                // outer tiles are at 0.5.
                RoundRectFill(u * 2.6f, u * 2.6f, u * 0.6f, color, 0.5f); RoundRectFill(u * 2.6f, u * 2.6f, u * 0.6f, color)
                RoundRectFill(u * 2.6f, u * 2.6f, u * 0.6f, color, 0.5f)
            }
            // Hitori: a grid with a few cells highlighted.
            GameId.HITORI -> grid3x3(size * 0.78f, u * 0.5f, radius = u * 0.55f, color = color,
                alphaAt = { i -> if (i in listOf(1, 5, 6)) 1f else 0.32f })
            // NumberLink: two ends joined by a route.
            GameId.NUMBERLINK -> Canvas(Modifier.size(size * 0.82f)) {
                // The canvas is square, so its width also serves for vertical coordinates.
                val s = this.size.width
                val pipe = Path().apply {
                    // The path is an L shape: rightward along y = 0.3s, then down to y = 0.74s.
                    moveTo(s * 0.26f, s * 0.3f); lineTo(s * 0.72f, s * 0.3f); lineTo(s * 0.72f, s * 0.74f)
                }
                // Round caps and joins soften the corner. At a stroke width of 0.15s, a 54.dp
                // glyph gives a canvas of 44.28.dp and a stroke of about 6.6.dp.
                drawPath(pipe, color, style = Stroke(width = s * 0.15f, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // The end circles sit exactly on the path's start and end points. Their 0.24s
                // diameter is wider than the stroke, so they show as knobs.
                drawCircle(color, radius = s * 0.12f, center = Offset(s * 0.26f, s * 0.3f))
                drawCircle(color, radius = s * 0.12f, center = Offset(s * 0.72f, s * 0.74f))
            }
        }
    }
}

/**
 * Alpha is applied before clip and background, so the whole filled circle fades evenly.
 */
@Composable private fun Dot(d: Dp, color: Color, alpha: Float = 1f) =
    Box(Modifier.size(d).alpha(alpha).clip(CircleShape).background(color))

/**
 * Only a border is drawn, so the inside stays transparent and anything behind it shows through.
 */
@Composable private fun Ring(d: Dp, stroke: Dp, color: Color, alpha: Float = 1f) =
    Box(Modifier.size(d).alpha(alpha).border(stroke, color, CircleShape))

/**
 * RoundedCornerShape(50) means 50 percent, which fully rounds the shorter side into a pill. Equal
 * w and h would give a circle.
 */
@Composable private fun Cap(w: Dp, h: Dp, color: Color, alpha: Float = 1f) =
    Box(Modifier.size(w, h).alpha(alpha).clip(RoundedCornerShape(50)).background(color))

/**
 * Unlike Cap, the corner radius is a fixed r rather than a percentage.
 */
@Composable private fun RoundRectFill(w: Dp, h: Dp, r: Dp, color: Color, alpha: Float = 1f) =
    Box(Modifier.size(w, h).alpha(alpha).clip(RoundedCornerShape(r)).background(color))

// 3x3 grid of rounded cells; alphaAt gives each cell's opacity by its row-major index.
@Composable
private fun grid3x3(side: Dp, gap: Dp, radius: Dp, color: Color, alphaAt: (Int) -> Float) {
    // Three cells and two gaps fill the side exactly. For Sudoku at 54.dp, this gives (42.12 −
    // 5.4) / 3 = 12.24.dp per cell. Corner radii larger than half the cell are clamped by the
    // shape, so a large radius gives round cells.
    val cell = (side - gap * 2) / 3
    Column(Modifier, verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
        // The index r * 3 + c runs from 0 to 8 in row-major order. The corners are 0, 2, 6 and 8,
        // and the center is 4.
        repeat(3) { r ->
            Row(Modifier, horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                repeat(3) { c ->
                    Box(Modifier.size(cell).alpha(alphaAt(r * 3 + c)).clip(RoundedCornerShape(radius)).background(color))
                }
            }
        }
    }
}
