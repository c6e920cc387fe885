/*
 * Holds one prebuilt composable lambda that shows the Restart text label for the Schulte board. It
 * is created once when the object is first accessed, and that single instance is reused on every
 * composition.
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
 * The cast to the generic Function2 type is unchecked at runtime because of erasure, which this
 * suppression silences.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsSchulteBoardKt {

    // region Lambdas
    internal val restartKeyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1452722047,
        false,
        @Composable {
            // L is called inside the body, so it runs on every composition. The style matches the
            // other restart labels at 15.0 semibold.
            Text(
                L("Restart"),
                color = dlInk,
                style = dl(15.0, DLWeight.semibold)
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
