/*
 * Holds one prebuilt composable lambda that draws the X clear-key icon for the Futoshiki board. It
 * is created once on first access of the object and reused as the same instance on every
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
 * Suppresses the warning for the erased, and therefore unchecked, cast to Function2.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsFutoshikiBoardKt {

    // region Lambdas
    internal val clearKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -304509287,
        false,
        @Composable {
            // Uses the same arguments as the clear icons of the Binairo and code boards, so the
            // three keys look alike.
            DLIcon(
                DLIconName.X, 20.dp, dlInk, 2.4f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
