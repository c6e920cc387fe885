/*
 * Turns a CSS-style angle into a linear gradient brush, building the shader from whatever size it
 * is given. createShader maps the angle to a direction, places start and end symmetrically about
 * the box centre along it, and passes them with the colours and optional stops to
 * LinearGradientShader.
 */
package app.calmetec.dailylogic.design

import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// A linear gradient that runs across the shape at the given CSS-style angle, built as a
// `LinearGradientShader` from start/end points derived from the angle.
class DLAngularGradient(
    private val angleDeg: Double,
    private val colors: List<Color>,
    private val stops: List<Float>? = null,
) : ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val rad = angleDeg * PI / 180.0
        val dx = sin(rad)
        // The direction (sin, -cos) points up at 0° and right at 90°, because screen y grows
        // downward.
        val dy = -cos(rad)

        // Width and height scale separately, so 90° gives start (0, h/2) and end (w, h/2), and 0°
        // gives start (w/2, h) and end (w/2, 0).
        val start = Offset(
            x = ((0.5 - dx / 2.0) * size.width).toFloat(),
            y = ((0.5 - dy / 2.0) * size.height).toFloat(),
        )
        val end = Offset(
            x = ((0.5 + dx / 2.0) * size.width).toFloat(),
            y = ((0.5 + dy / 2.0) * size.height).toFloat(),
        )

        return LinearGradientShader(
            from = start,
            to = end,
            colors = colors,
            colorStops = stops,
            tileMode = TileMode.Clamp,
        )
    }
}
