/*
 * Draws a Numberlink board with Compose and turns drag gestures into step-by-step calls on
 * NumberlinkEngine. The pointer handler maps each touch position to a row-major cell index (r * n
 * + c) with cellAt, starts a pipe with beginDrag and moves its head one neighbouring cell at a
 * time through dragTowards. The Canvas redraws the grid, pipes, endpoint dots and head marker from
 * engine state in drawBoard.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp

import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.games.NumberlinkEngine

// Fixed pipe colours per endpoint colour index.
private val NUMBERLINK_PALETTE = listOf(
    Color(0xFFE5484D), // 1 red
    Color(0xFF2F6FED), // 2 blue
    Color(0xFF14A06B), // 3 green
    Color(0xFFE0901B), // 4 amber
    Color(0xFF8B5CF6), // 5 purple
    Color(0xFF0FB5BA), // 6 teal
    Color(0xFFD6409F), // 7 pink
    Color(0xFFEC6A1F), // 8 orange
)

/**
 * Colour indices are 1-based and wrap with modulo, so 9 gives (9 - 1) % 8 = 0, which is red again.
 */
private fun pipeColor(index1: Int): Color =
    NUMBERLINK_PALETTE[(index1 - 1) % NUMBERLINK_PALETTE.size]

/**
 * Tap-and-drag board: press on a cell and drag to trace the path.
 * We only feed the engine the touched cell under the finger, one step at a time.
 */
@Composable
fun NumberlinkBoard(engine: NumberlinkEngine, size: Dp) {
    val card = dlCard
    val line = dlLine
    val n = engine.n
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The handler is remembered per n and engine, and pointerInput is keyed on the same
        // engine, so a new board or engine restarts gesture detection.
        val input = remember(n, engine) {
            PointerInputEventHandler {
                // Only the width sets the pitch, so rows and columns share one cell size on the
                // square canvas.
                val pitch = this.size.width.toFloat() / n
                // lastCell is the last cell passed to the engine, or -1 for none, so repeated
                // events inside one cell are ignored.
                var lastCell = -1
                detectDragGestures(
                    onDragStart = { p ->
                        lastCell = -1
                        val cell = cellAt(pitch, n, p)
                        if (engine.beginDrag(cell)) lastCell = cell
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        val cell = cellAt(pitch, n, change.position)
                        if (engine.active == 0) {
                            // If the press landed on a cell the engine refused, dragging onto a
                            // cell it accepts can still start a pipe.
                            if (engine.beginDrag(cell)) lastCell = cell
                        } else if (cell != lastCell) {
                            // A fast drag can cross several cells between events, so the gap is
                            // walked cell by cell instead of jumping.
                            dragTowards(engine, n, cell)
                            lastCell = cell
                        }
                    },
                    onDragEnd = { engine.endDrag(); lastCell = -1 },
                    onDragCancel = { engine.endDrag(); lastCell = -1 },
                )
            }
        }
        Canvas(Modifier.size(size).pointerInput(engine, input)) { drawBoard(engine, n, card, line) }
    }
}

/**
 * Both axes are clamped, so touches past the edge map to a border cell; for example, n=5, pitch
 * 100 and (250, 430) give c=2, r=4 and index 22.
 */
private fun cellAt(pitch: Float, n: Int, o: Offset): Int {
    val c = (o.x / pitch).toInt().coerceIn(0, n - 1)
    val r = (o.y / pitch).toInt().coerceIn(0, n - 1)
    return r * n + c
}

/** Step the in-progress pipe one cell at a time toward [target] (Manhattan), so no cell is skipped. */
private fun dragTowards(engine: NumberlinkEngine, n: Int, target: Int) {
    var steps = 0
    // The 2n cap bounds the loop even when accepted moves never reach the target; the farthest
    // cell is 2(n-1) steps away.
    while (engine.head != target && steps < n * 2) {
        steps++
        val h = engine.head
        val hr = h / n; val hc = h % n
        val tr = target / n; val tc = target % n
        val next = when {
            // For n=5, moving from head 6 (r1,c1) to target 18 (r3,c3) visits 7, 8, 13 and then
            // 18.
            hc != tc -> h + if (tc > hc) 1 else -1   // close the column gap first
            hr != tr -> h + if (tr > hr) n else -n
            else -> return
        }
        // The walk stops at the first move the engine rejects, which leaves the head on the last
        // cell it accepted.
        if (!engine.dragTo(next)) break
    }
}

private fun DrawScope.drawBoard(engine: NumberlinkEngine, n: Int, card: Color, line: Color) {
    engine.revision // recompose target for the live head/marker
    val pitch = size.width / n

    // The rounded card fills the whole canvas and forms the outer border, so only inner grid lines
    // are drawn below.
    drawRoundRect(color = card, size = size, cornerRadius = CornerRadius(pitch * 0.18f))

    for (i in 1 until n) {
        val p = pitch * i
        drawLine(line.copy(alpha = 0.6f), Offset(p, 0f), Offset(p, size.height), 1f)
        drawLine(line.copy(alpha = 0.6f), Offset(0f, p), Offset(size.width, p), 1f)
    }

    fun center(cell: Int): Offset =
        Offset(((cell % n) + 0.5f) * pitch, ((cell / n) + 0.5f) * pitch)

    // Pipes drawn as the colour's path.
    val lw = pitch * 0.36f
    // Colours are 1-based and paths are 0-based; a path with fewer than two cells has no segment
    // to stroke.
    for (c in 1..engine.pairCount) {
        val path = engine.paths[c - 1]
        if (path.size < 2) continue
        val pipe = Path().apply {
            val s = center(path[0]); moveTo(s.x, s.y)
            for (k in 1 until path.size) { val q = center(path[k]); lineTo(q.x, q.y) }
        }
        drawPath(pipe, pipeColor(c), style = Stroke(width = lw, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }

    // Endpoint dots.
    val dot = pitch * 0.30f
    for (cell in 0 until n * n) {
        // A value of 0 means the cell holds no endpoint.
        val c = engine.endpointColor[cell]
        if (c != 0) drawCircle(pipeColor(c), radius = dot, center = center(cell))
    }

    // Marker on the path tip while dragging.
    if (engine.active != 0 && engine.head >= 0) {
        // The tip marker is shown only while a colour is active and the head is a real cell.
        drawCircle(Color.White.copy(alpha = 0.9f), radius = pitch * 0.16f, center = center(engine.head))
    }
}

@Composable
fun NumberlinkControls(engine: NumberlinkEngine) {}
