/*
 * Holds one prebuilt composable lambda that draws the X clear-key icon for the code board. It is
 * created once on first access of the object, and that same instance is reused on every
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
 * The suppression covers the cast to the generic Function2 type, which erasure makes unchecked.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsCodeBoardKt {

    // region Lambdas
    internal val clearKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        754272626,
        false,
        @Composable {
            // Uses the same icon, size, color and trailing float as the clear keys of the Binairo
            // and Futoshiki boards.
            DLIcon(
                DLIconName.X, 20.dp, dlInk, 2.4f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
