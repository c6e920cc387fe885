package app.calmetec.dailylogic.components

import androidx.compose.runtime.Immutable
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLShapeKind

@Immutable
internal sealed interface TutorialArt {
    data object Glyph : TutorialArt

    /** A row of shape glyphs, e.g. [● △ ■]. */
    data class Shapes(val kinds: List<DLShapeKind>) : TutorialArt

    /** A literal symbol glyph as text, e.g. "+", "≠", "…". */
    data class Symbol(val text: String) : TutorialArt

    /** A named DL icon, e.g. Lock. */
    data class Icon(val name: DLIconName) : TutorialArt

    /** A tiny grid snippet for grid puzzles; [rows] holds one string per row. */
    data class Grid(val rows: List<String>) : TutorialArt
}
