/*
 * Holds one prebuilt composable lambda that draws the backspace icon for the equation board's
 * keys. It is built once when the object is first used and then reused unchanged on every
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
 * The generic Function2 cast below is unchecked because of type erasure, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsEquationBoardKt {

    // region Lambdas
    internal val backspaceKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -62867737,
        false,
        @Composable {
            // At 22.dp the back icon is 2.dp larger than the X clear icons. Its arguments match
            // the math board's backspace key exactly.
            DLIcon(
                DLIconName.BACK, 22.dp, dlInk, 2.4f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
