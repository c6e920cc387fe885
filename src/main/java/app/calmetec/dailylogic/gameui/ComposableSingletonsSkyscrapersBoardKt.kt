/*
 * Holds one prebuilt composable lambda that draws the X clear-key icon for the skyscrapers board.
 * It is created once on first access of the object and reused as the same instance on every
 * composition.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.dlInk

/**
 * Suppresses the warning for the unchecked cast to the erased Function2 type.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsSkyscrapersBoardKt {

    // region Lambdas
    internal val clearKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -720526261,
        false,
        @Composable {
            // Differs from the other X clear icons only in its trailing 2.2f, which matches the
            // Hanoi undo icon rather than the 2.4f used elsewhere.
            DLIcon(
                DLIconName.X, 20.dp, dlInk, 2.2f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
