/*
 * Holds two fixed palettes as DLColors values and shares the current one with composables through
 * a static composition local that defaults to light. Callers pick a palette with dlColors and
 * provide it via LocalDLColors. The dl* getters, dlOverlay and dlAccTint then read whichever
 * palette is current. Each palette builds translucent overlays and accent-tinted surfaces from its
 * isDark flag.
 */
package app.calmetec.dailylogic.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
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
            // pct is a percentage, so 8.0 gives alpha 0.08; this function does not clamp it to
            // 0–100.
            Color(1f, 1f, 1f, (pct / 100.0).toFloat())
        } else {
            Color(0f, 0f, 0f, (pct / 100.0).toFloat())
        }

    // The card colour blended toward the accent by pct percent.
    fun accTint(pct: Double): Color {
        // The base repeats each palette's card value instead of reading card, and the blend target
        // is dlAcc rather than this instance's acc.
        val base = if (isDark) dlColor(0x1E1D1B) else dlColor(0xFFFFFF)
        return lerp(base, dlAcc, (pct / 100.0).toFloat())
    }
}

// Opaque colour from a 0xRRGGBB value.
fun dlColor(hex: Long): Color {
    // Keeps the low 24 bits and forces alpha to 0xFF, so 0x801FC94C yields 0xFF1FC94C.
    return Color((hex and 0xFFFFFF) or 0xFF000000)
}

// Light palette.
private val LightColors = DLColors(
    isDark = false,
    bg = dlColor(0xF1F0ED),
    card = dlColor(0xFFFFFF),
    ink = dlColor(0x171715),
    mut = dlColor(0x97948D),
    ghost = dlColor(0xDDDBD6),
    line = dlColor(0xEDEBE7),
    onInk = dlColor(0xFFFFFF),
    acc = dlColor(0x1FC94C),
)

// Dark palette.
private val DarkColors = DLColors(
    isDark = true,
    bg = dlColor(0x131312),
    card = dlColor(0x1E1D1B),
    ink = dlColor(0xF2F1ED),
    mut = dlColor(0x908D85),
    ghost = dlColor(0x5A584F),
    line = dlColor(0x2A2927),
    onInk = dlColor(0x161614),
    acc = dlColor(0x1FC94C),
)

/**
 * Without a provider this reads the light palette. Because the local is static, changing the
 * provided value recomposes the whole subtree below it.
 */
val LocalDLColors: ProvidableCompositionLocal<DLColors> = staticCompositionLocalOf { LightColors }

fun dlColors(dark: Boolean): DLColors = if (dark) DarkColors else LightColors

// The accent is the same in both themes.
val dlAcc: Color = dlColor(0x1FC94C)

val dlBg: Color @Composable get() = LocalDLColors.current.bg
val dlCard: Color @Composable get() = LocalDLColors.current.card
val dlInk: Color @Composable get() = LocalDLColors.current.ink
val dlMut: Color @Composable get() = LocalDLColors.current.mut
val dlGhost: Color @Composable get() = LocalDLColors.current.ghost
val dlLine: Color @Composable get() = LocalDLColors.current.line
val dlOnInk: Color @Composable get() = LocalDLColors.current.onInk

@Composable fun dlOverlay(pct: Double): Color = LocalDLColors.current.overlay(pct)

@Composable fun dlAccTint(pct: Double): Color = LocalDLColors.current.accTint(pct)
