/*
 * Hosts the whole app UI from a single AppState. RootView starts the store once, applies the theme
 * settings and delegates to RootContent. RootContent reads app.screen, app.toast and
 * app.activeSheet on each recomposition, so setting or clearing those fields is what shows, swaps
 * or hides a screen, the toast or a bottom sheet.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.components.DLToast
import app.calmetec.dailylogic.design.DLThemeMode
import app.calmetec.dailylogic.design.DailyLogicTheme
import app.calmetec.dailylogic.design.dlBg
import app.calmetec.dailylogic.design.dlCard

/** Top-level host: animates between screens, overlays the toast, and presents
 *  the active sheet. */
@Composable
fun RootView(app: AppState) {
    // Keyed on Unit, so this runs once when RootView enters composition and is not rerun when
    // theme or language settings recompose it.
    LaunchedEffect(Unit) { app.store.start() }

    // The theme is rebuilt from the current mode, text scale and bold flag on each recomposition,
    // so changing those AppState fields restyles everything below.
    DailyLogicTheme(
        mode = DLThemeMode.from(app.uiTheme),
        textScale = app.uiTextScale.toFloat(),
        boldText = app.uiBoldText,
    ) {
        RootContent(app)
    }
}

@Composable
private fun RootContent(app: AppState) {
    // Rebuild the whole tree when the UI language changes.
    key(app.uiLang) {
        Box(Modifier.fillMaxSize().background(dlBg), contentAlignment = Alignment.TopStart) {
            // In the transition, the incoming screen slides up from one eighth of its own height
            // while the outgoing screen fades out. For example, an 800 px tall screen starts 100
            // px lower.
            AnimatedContent(
                targetState = app.screen,
                transitionSpec = {
                    (fadeIn() + slideInVertically { it / 8 }).togetherWith(fadeOut())
                },
                label = "screen",
            ) { screen ->
                when (screen) {
                    Screen.ONBOARDING -> OnboardingScreen(app)
                    Screen.HOME -> HomeScreen(app)
                    Screen.GAME -> GameScreen(app)
                    Screen.WIN -> WinScreen(app)
                    Screen.PAYWALL -> PaywallScreen(app)
                    Screen.CHALLENGE_RESULT -> ChallengeResultScreen(app)
                    Screen.MATCH -> MatchScreen(app)
                }
            }

            // The toast is drawn after AnimatedContent inside the same Box, so it sits above
            // whichever screen is showing and stays put during screen transitions.
            app.toast?.let { msg ->
                Box(Modifier.align(Alignment.TopCenter).padding(top = 14.dp),
                    contentAlignment = Alignment.TopStart) {
                    DLToast(msg)
                }
            }

            // The sheet is composed only while activeSheet is non-null, so its state is created
            // fresh each time a sheet opens.
            app.activeSheet?.let { sheet ->
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                // Because of remember(app), the same dismiss lambda is reused across
                // recompositions. Clearing activeSheet removes the sheet from composition.
                val dismiss = remember(app) { { app.activeSheet = null } }
                ModalBottomSheet(
                    onDismissRequest = dismiss,
                    sheetState = sheetState,
                    // The game intro sheet uses the page background instead of the card color.
                    containerColor = if (sheet == SheetKind.GAME_INTRO) dlBg else dlCard,
                ) {
                    when (sheet) {
                        SheetKind.MORE -> MoreSheet(app)
                        SheetKind.SETTINGS -> SettingsSheet(app)
                        SheetKind.CHALLENGE -> ChallengeSheet(app)
                        SheetKind.STATS -> StatsSheet(app)
                        SheetKind.GAME_INTRO -> GameIntroSheet(app)
                        SheetKind.SOCIAL -> SocialHub(app)
                        SheetKind.PROFILE -> ProfileEditSheet(app)
                    }
                }
            }
        }
    }
}
