/*
 * Holds two prebuilt composable lambdas for the Hanoi board's controls: an undo icon and a Restart
 * text label. Both are created once when the object is first accessed and reused on every
 * composition. Both draw in dlInk.
 */
package app.calmetec.dailylogic.gameui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.model.L

/**
 * The casts to the generic Function2 type cannot be checked at runtime, so the warning is
 * suppressed for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsHanoiBoardKt {

    // region Lambdas
    internal val undoKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1351504078,
        false,
        @Composable {
            // The trailing 2.2f is lower than the 2.4f used on the X and back icons of most other
            // boards. Only the skyscrapers clear icon shares it.
            DLIcon(
                DLIconName.UNDO, 20.dp, dlInk, 2.2f
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The L call sits inside the lambda body, so it runs each time the lambda composes rather than
     * once when the object is built.
     */
    internal val restartKeyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -51491621,
        false,
        @Composable {
            // The 15.0 semibold style matches the restart labels of the lights-out, Schulte and
            // slide boards.
            Text(
                L("Restart"),
                color = dlInk,
                style = dl(15.0, DLWeight.semibold)
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
