package app.calmetec.dailylogic.design

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Weights up to 300 become Normal, 400 to 700 step up one tier, and anything else becomes Black,
 * including 800, 900 and in-between values such as 450.
 */
fun FontWeight.bolder(): FontWeight = when (weight) {
    in Int.MIN_VALUE..300 -> FontWeight.Normal
    400 -> FontWeight.Medium
    500 -> FontWeight.SemiBold
    600 -> FontWeight.Bold
    700 -> FontWeight.ExtraBold
    else -> FontWeight.Black
}

/**
 * Compact text style helper.
 * Applies the global text scale and bold-text setting.
 * [em] is unitless (e.g. -0.02), multiplied by the scaled size and converted to sp.
 */
@Composable
fun dl(size: Double, weight: FontWeight, em: Double = 0.0): TextStyle {
    // Size is scaled before letter spacing, so spacing tracks the scaled size: 20 at 1.2 scale
    // with em -0.02 gives 24sp and -0.48sp.
    val scaled = size * LocalTextScale.current
    val w = if (LocalBoldText.current) weight.bolder() else weight
    return TextStyle(
        fontSize = scaled.sp,
        fontWeight = w,
        letterSpacing = if (em == 0.0) 0.sp else (scaled * em).sp,
    )
}

/**
 * Integer overload so call sites can pass sizes without a decimal point.
 */
@Composable
fun dl(size: Int, weight: FontWeight, em: Double = 0.0): TextStyle =
    dl(size.toDouble(), weight, em)
