package app.calmetec.dailylogic.components

import androidx.compose.runtime.Immutable

/** One tutorial step: an illustration and its caption. */
@Immutable
internal data class TutorialStep(val art: TutorialArt, val caption: String)
