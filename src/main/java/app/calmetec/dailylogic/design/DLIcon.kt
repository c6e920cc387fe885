/*
 * Draws a fixed set of icons on a Compose Canvas from hand-placed geometry on a 24-unit grid.
 * DLIcon scales the canvas so 24 units span its smaller side. It then strokes every path from
 * strokePaths with round caps and joins, and fills every path from fillPaths, both in the same
 * colour. Each builder maps an icon name to paths made with the line, polyline, circle and
 * roundRect helpers. An icon may use one list or both, as FLAG does with a stroked pole and a
 * filled pennant, and all paths are rebuilt on each draw.
 */
package app.calmetec.dailylogic.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Icons are drawn on a 24×24 grid with round caps/joins, scaled to fit `size`. */
@Composable
fun DLIcon(
    name: DLIconName,
    size: Dp = 18.dp,
    color: Color = dlInk,
    sw: Float = 2f,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier.then(Modifier.size(size))) {
        // Canvas size is in pixels, so a 48×48 px canvas gives s = 2 and grid point (12,12) lands
        // at (24,24); on a non-square canvas the smaller side sets s, so the icon stays square and
        // sits at the top-left.
        val s = this.size.minDimension / 24f
        // Scaling about the origin also scales the stroke, so sw is in grid units: sw = 2 on a 48
        // px canvas gives 4 px lines.
        withTransform({ scale(s, s, Offset.Zero) }) {
            // stroke-based glyphs
            strokePaths(name).forEach { p ->
                drawPath(p, color, style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            // fill-based marks
            fillPaths(name).forEach { p -> drawPath(p, color) }
        }
    }
}

// MARK: - path helpers

private fun line(x1: Float, y1: Float, x2: Float, y2: Float): Path = Path().apply {
    moveTo(x1, y1); lineTo(x2, y2)
}

/**
 * Needs at least one point, since pts[0] is read unconditionally.
 */
private fun polyline(pts: List<Pair<Float, Float>>): Path = Path().apply {
    moveTo(pts[0].first, pts[0].second)
    for (i in 1 until pts.size) lineTo(pts[i].first, pts[i].second)
}

private fun circle(cx: Float, cy: Float, r: Float): Path = Path().apply {
    addOval(Rect(cx - r, cy - r, cx + r, cy + r))
}

/**
 * Takes width and height, not right and bottom, with the same corner radius on both axes.
 */
private fun roundRect(x: Float, y: Float, w: Float, h: Float, r: Float): Path = Path().apply {
    addRoundRect(RoundRect(x, y, x + w, y + h, CornerRadius(r)))
}

// MARK: - geometry (24-unit grid)

private fun strokePaths(name: DLIconName): List<Path> {
    // point at `deg` degrees on a circle of radius `r` around the grid centre
    fun pt(r: Float, deg: Float): Offset {
        // Angles run clockwise from +x because screen y grows downward: pt(10, 90) gives (12, 22),
        // straight below the centre.
        val a = PI.toFloat() * deg / 180f
        return Offset(12f + cos(a) * r, 12f + sin(a) * r)
    }

    // Has no else branch, so every DLIconName value needs a branch here; fillPaths instead falls
    // back to no fill.
    return when (name) {
        DLIconName.BACK -> listOf(polyline(listOf(14.5f to 5.5f, 8f to 12f, 14.5f to 18.5f)))
        DLIconName.NEXT -> listOf(polyline(listOf(9.5f to 5.5f, 16f to 12f, 9.5f to 18.5f)))
        DLIconName.X -> listOf(line(7f, 7f, 17f, 17f), line(17f, 7f, 7f, 17f))
        DLIconName.PLUS -> listOf(line(12f, 5.5f, 12f, 18.5f), line(5.5f, 12f, 18.5f, 12f))
        DLIconName.CHECK -> listOf(polyline(listOf(5.5f to 12.5f, 10f to 17f, 18.5f to 7.5f)))
        DLIconName.BARS -> listOf(
            line(6.5f, 18.5f, 6.5f, 11.5f),
            line(12f, 18.5f, 12f, 5.5f),
            line(17.5f, 18.5f, 17.5f, 14f),
        )
        DLIconName.GEAR -> {
            val gear = Path()
            val rOuter = 9.4f
            val rInner = 6.5f
            // six teeth, each a trapezoid from the inner radius out to the tip radius
            for (i in 0 until 6) {
                // Teeth are centred at 0°, 60°, …, 300°. Each spans ±19° at the inner radius and
                // ±11° at the tip, so it narrows outward. Neighbouring teeth are joined by a
                // straight chord along the inner radius, from base+19° to the next base−19°.
                val base = i * 60f
                val p1 = pt(rInner, base - 19f)
                val p2 = pt(rOuter, base - 11f)
                val p3 = pt(rOuter, base + 11f)
                val p4 = pt(rInner, base + 19f)
                // Only the first tooth starts with moveTo, so all six teeth form one outline;
                // close() joins the last tooth's p4 at 319° to the first p1 at −19°.
                if (i == 0) gear.moveTo(p1.x, p1.y) else gear.lineTo(p1.x, p1.y)
                gear.lineTo(p2.x, p2.y)
                gear.lineTo(p3.x, p3.y)
                gear.lineTo(p4.x, p4.y)
            }
            gear.close()
            listOf(gear, circle(12f, 12f, 3.2f))
        }
        DLIconName.LOCK -> {
            val body = roundRect(5.5f, 10.5f, 13f, 9.5f, 3f)
            val shackle = Path().apply {
                moveTo(8.5f, 10.5f); lineTo(8.5f, 8f)
                // The rect gives a circle of radius 3.5 centred at (12, 8). Starting at 180° puts
                // the arc at (8.5, 8), where the left leg ends, and it sweeps clockwise over the
                // top to (15.5, 8) before the right leg drops.
                arcTo(Rect(8.5f, 4.5f, 15.5f, 11.5f), 180f, 180f, forceMoveTo = false)
                lineTo(15.5f, 10.5f)
            }
            listOf(body, shackle)
        }
        DLIconName.SHARE -> {
            val box = Path().apply {
                // The box is left open at the top between x = 7.5 and 16.5, so the arrow shaft
                // passes through the gap.
                moveTo(7.5f, 11f); lineTo(5.5f, 11f); lineTo(5.5f, 20.5f); lineTo(18.5f, 20.5f); lineTo(18.5f, 11f); lineTo(16.5f, 11f)
            }
            listOf(line(12f, 14.5f, 12f, 3.5f), polyline(listOf(8f to 7.5f, 12f to 3.5f, 16f to 7.5f)), box)
        }
        DLIconName.BULB -> listOf(
            circle(12f, 10f, 5.5f),
            line(9.5f, 18.5f, 14.5f, 18.5f),
            line(10.5f, 21f, 13.5f, 21f),
        )
        DLIconName.TIMER -> listOf(circle(12f, 13.5f, 7.5f), line(12f, 13.5f, 12f, 9f), line(9.5f, 3f, 14.5f, 3f))
        DLIconName.PEOPLE -> {
            val frontShoulders = Path().apply {
                moveTo(3.5f, 19.5f)
                cubicTo(3.5f, 16f, 6f, 14f, 9f, 14f)
                cubicTo(12f, 14f, 14.5f, 16f, 14.5f, 19.5f)
            }
            val backShoulders = Path().apply {
                moveTo(16f, 14.2f)
                cubicTo(18.7f, 14.4f, 20.5f, 16.2f, 20.5f, 19f)
            }
            listOf(circle(9f, 9f, 3.5f), frontShoulders, circle(17f, 10f, 2.6f), backShoulders)
        }
        DLIconName.FLAG -> listOf(line(6.5f, 3.5f, 6.5f, 20.5f))             // pole only; pennant is filled
        DLIconName.UNDO -> listOf(
            Path().apply {
                // The arc circle is centred at (15, 14.5) with radius 4.5, so 270° starts exactly
                // at (15, 10), where the line ends. It sweeps clockwise through (19.5, 14.5) to
                // (15, 19), and the line then returns left to x = 9.
                moveTo(5f, 10f); lineTo(15f, 10f); arcTo(Rect(10.5f, 10f, 19.5f, 19f), 270f, 180f, forceMoveTo = false)
                lineTo(9f, 19f)
            },
            polyline(listOf(8.5f to 6.5f, 5f to 10f, 8.5f to 13.5f)),         // arrow head
        )
        DLIconName.SUN -> {
            // Eight rays at 45° steps run from radius 7.5 to 10, leaving a 2.5-unit gap outside
            // the radius-5 disc.
            val rays = (0 until 8).map { i ->
                val a = i * PI.toFloat() / 4f
                line(12f + cos(a) * 7.5f, 12f + sin(a) * 7.5f,
                     12f + cos(a) * 10f, 12f + sin(a) * 10f)
            }
            listOf(circle(12f, 12f, 5f)) + rays
        }
        // The stroked ring and the filled half in fillPaths share centre (12, 12) and radius 7, so
        // the fill sits exactly inside the ring.
        DLIconName.SYSTEM -> listOf(circle(12f, 12f, 7f))
        // fill-only
        DLIconName.HEART, DLIconName.SPARK, DLIconName.FLAME, DLIconName.PUZZLE, DLIconName.MOON -> emptyList()
    }
}

/**
 * Names not listed here fall to else and draw no fill.
 */
private fun fillPaths(name: DLIconName): List<Path> = when (name) {
    // pennant
    DLIconName.FLAG -> listOf(
        Path().apply {
            moveTo(6.5f, 4.5f)
            lineTo(17.5f, 4.5f)
            lineTo(14.5f, 8.5f)
            lineTo(17.5f, 12.5f)
            lineTo(6.5f, 12.5f)
            close()
        }
    )
    // right half of the ring
    DLIconName.SYSTEM -> listOf(
        Path().apply {
            moveTo(12f, 5f)
            // −90° is the top point (12, 5) set by moveTo. The arc sweeps clockwise down the right
            // side to (12, 19), and close() draws the vertical diameter back up.
            arcTo(Rect(5f, 5f, 19f, 19f), -90f, 180f, forceMoveTo = false)
            close()
        }
    )
    // heart
    DLIconName.HEART -> {
        val heart = Path().apply {
            // Starts at the bottom tip and traces the left lobe to the notch at (12, 7.2). The
            // right lobe mirrors the left about x = 12.
            moveTo(12f, 20.2f)
            cubicTo(7f, 16.4f, 4.2f, 13.2f, 4.2f, 9.9f)
            cubicTo(4.2f, 7.4f, 6.1f, 5.4f, 8.6f, 5.4f)
            cubicTo(10f, 5.4f, 11.3f, 6.1f, 12f, 7.2f)
            cubicTo(12.7f, 6.1f, 14f, 5.4f, 15.4f, 5.4f)
            cubicTo(17.9f, 5.4f, 19.8f, 7.4f, 19.8f, 9.9f)
            cubicTo(19.8f, 13.2f, 17f, 16.4f, 12f, 20.2f)
            close()
        }
        listOf(heart)
    }
    // four-point spark
    DLIconName.SPARK -> {
        val spark = Path().apply {
            moveTo(12f, 2.5f)
            // Points alternate between outer tips on the axes, 9.5 from the centre, and inner
            // corners 2.1 off each axis, giving four long points.
            val pts = listOf(
                14.1f to 9.9f, 21.5f to 12f, 14.1f to 14.1f, 12f to 21.5f,
                9.9f to 14.1f, 2.5f to 12f, 9.9f to 9.9f,
            )
            pts.forEach { (x, y) -> lineTo(x, y) }
            close()
        }
        listOf(spark)
    }
    // flame silhouette
    DLIconName.FLAME -> {
        val flame = Path().apply {
            moveTo(13f, 1.6f)
            cubicTo(13f, 6f, 18.6f, 8.2f, 18.6f, 13.8f)
            cubicTo(18.6f, 18.2f, 15.7f, 22.4f, 12f, 22.4f)
            cubicTo(8.3f, 22.4f, 5.4f, 19f, 5.4f, 14.8f)
            cubicTo(5.4f, 12.2f, 6.7f, 10.2f, 8.4f, 8.6f)
            cubicTo(8.6f, 11f, 9.7f, 12.4f, 11.2f, 13.2f)
            cubicTo(12.5f, 10.6f, 11.4f, 5f, 13f, 1.6f)
            close()
        }
        listOf(flame)
    }
    // 2×2 grid of small squares
    DLIconName.PUZZLE -> buildList {
        // Columns start at x = 4 and 12.5, and rows likewise, so 7.5-unit squares leave a 1-unit
        // gap and the grid spans 4 to 20.
        for (row in 0 until 2) for (col in 0 until 2) {
            add(roundRect(4.0f + col * 8.5f, 4.0f + row * 8.5f, 7.5f, 7.5f, 2.2f))
        }
    }
    DLIconName.MOON -> {
        listOf(
            Path().apply {
                // crescent: filled circle minus offset circle; the second oval extends past the
                // first, so only their difference is kept and none of it is painted on its own.
                op(
                    Path().apply { addOval(Rect(3.5f, 3.5f, 20.5f, 20.5f)) },
                    Path().apply { addOval(Rect(8f, 2f, 24f, 18f)) },
                    PathOperation.Difference,
                )
            }
        )
    }
    else -> emptyList()
}
