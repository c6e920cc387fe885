package app.calmetec.dailylogic.design

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

// The Daily Logic design system colour tokens.

data class DLColors(
    val isDark: Boolean,
    val bg: Color,
    val card: Color,
    val ink: Color,
    val mut: Color,
    val ghost: Color,
    val line: Color,
    val onInk: Color,
    val acc: Color,
) {
    // Translucent white (dark theme) or black (light theme) at pct percent opacity.
    fun overlay(pct: Double): Color =
        if (isDark) {
            // pct is not clamped, so pass 0 to 100. For example, 8 gives alpha 0.08.
            Color(1f, 1f, 1f, (pct / 100.0).toFloat())
        } else {
            Color(0f, 0f, 0f, (pct / 100.0).toFloat())
        }

    // The card colour blended toward the accent by pct percent.
    fun accTint(pct: Double): Color {
        // These bases repeat the two palettes' card colours and must change with them.
        val base = if (isDark) dlColor(0x1E1D1B) else dlColor(0xFFFFFF)
        // pct 12 gives a 0.12 blend toward the accent.
        return lerp(base, dlColor(0x1FC94C), (pct / 100.0).toFloat())
    }
}
