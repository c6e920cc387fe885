package app.calmetec.dailylogic.design

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** Global multiplier applied to all [dl] sizes. */
val LocalTextScale = staticCompositionLocalOf { 1f }

/** When true, [dl] promotes its weight one tier. */
val LocalBoldText = staticCompositionLocalOf { false }

/**
 * Root theme wrapper. Resolves the chosen [DLThemeMode], installs the token
 * palette, and provides the text-scale / bold-text environment that the
 * [dl] type helper reads.
 */
@Composable
fun DailyLogicTheme(
    mode: DLThemeMode = DLThemeMode.SYSTEM,
    textScale: Float = 1f,
    boldText: Boolean = false,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting and recomposes when that setting changes.
    val dark = when (mode) {
        DLThemeMode.LIGHT -> false
        DLThemeMode.DARK -> true
        DLThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    // Text scale is clamped to 0.85–1.35, so a stored 2.0 renders as 1.35 and a 0.5 as 0.85.
    CompositionLocalProvider(
        LocalDLColors provides dlColors(dark),
        LocalTextScale provides textScale.coerceIn(0.85f, 1.35f),
        LocalBoldText provides boldText,
    ) {
        content()
    }
}
