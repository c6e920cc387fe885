/*
 * Holds one prebuilt composable lambda that draws the backspace icon for the math board. It is
 * built once when the object is first used and then reused unchanged on every composition.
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
 * The generic Function2 cast is unchecked because of erasure, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsMathBoardKt {

    // region Lambdas
    internal val backspaceKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -367639169,
        false,
        @Composable {
            // Uses the same arguments as the equation board's backspace icon, including the 22.dp
            // size, which is larger than the 20.dp clear icons.
            DLIcon(
                DLIconName.BACK, 22.dp, dlInk, 2.4f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
