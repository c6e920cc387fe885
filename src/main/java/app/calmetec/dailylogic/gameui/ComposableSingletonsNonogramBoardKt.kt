/*
 * Holds two prebuilt composable text lambdas labelled Fill and Mark × for the Nonogram board. Each
 * is created once on first access and reused on every composition. Both share one color and one
 * text style, so the labels differ only in wording.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.model.L

/**
 * Suppresses the warning for the unchecked casts to the erased Function2 type.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsNonogramBoardKt {

    // region Lambdas
    internal val fillModeLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1497813790,
        false,
        @Composable {
            // The text passes through L each time the lambda composes. The style call is split
            // across lines but uses the same 15.0 semibold values as the other boards' text keys.
            Text(
                L("Fill"),
                color = dlInk,
                style = dl(
                    15.0, DLWeight.semibold
                )
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val markModeLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -970554475,
        false,
        @Composable {
            // The × sign is part of the string passed to L, not a separate icon, unlike the X
            // clear keys on other boards, which use DLIcon.
            Text(
                L("Mark ×"),
                color = dlInk,
                style = dl(
                    15.0, DLWeight.semibold
                )
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
