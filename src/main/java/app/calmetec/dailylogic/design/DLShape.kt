/*
 * Draws one glyph of the given kind in a single color, using Canvas for the circle, triangle and
 * ring, and a clipped, filled Box for the square.
 */
package app.calmetec.dailylogic.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Geometric glyphs drawn in pure Compose. */
@Composable
fun DLShapeView(
    kind: DLShapeKind,
    size: Dp = 40.dp,
    color: Color = dlInk,
    modifier: Modifier = Modifier,
) {
    when (kind) {
        DLShapeKind.CIRCLE ->
            Canvas(modifier.size(size)) { drawCircle(color) }

        // The square is 92% of size with corners rounded by 18% of size, so 40.dp gives a 36.8.dp
        // square with 7.2.dp corners.
        DLShapeKind.SQUARE ->
            Box(
                modifier
                    .size(size * 0.92f)
                    .clip(RoundedCornerShape(size * 0.18f))
                    .background(color),
            )

        // The triangle's box is 6% wider than tall (42.4 by 40 dp at the default size), with the
        // apex at top centre.
        DLShapeKind.TRIANGLE ->
            Canvas(modifier.size(width = size * 1.06f, height = size)) {
                val path = Path().apply {
                    moveTo(this@Canvas.size.width / 2f, 0f)
                    lineTo(this@Canvas.size.width, this@Canvas.size.height)
                    lineTo(0f, this@Canvas.size.height)
                    close()
                }
                drawPath(path, color)
            }

        DLShapeKind.RING ->
            Canvas(modifier.size(size)) {
                // The stroke is 18% of the shorter side, and the radius is pulled in by half the
                // stroke so the outer edge meets the bounds: 100 px gives an 18 px stroke at
                // radius 41.
                val sw = this.size.minDimension * 0.18f
                drawCircle(
                    color = color,
                    radius = (this.size.minDimension - sw) / 2f,
                    style = Stroke(width = sw),
                )
            }
    }
}
