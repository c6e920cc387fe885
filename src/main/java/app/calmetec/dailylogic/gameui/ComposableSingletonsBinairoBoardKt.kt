/*
 * Holds three prebuilt composable lambdas for the Binairo board's keys: text labels for the digits
 * 0 and 1, and an X icon for clearing. Each is created once, when the object is first accessed.
 * The same instance can then be handed to composables on every composition instead of building a
 * new lambda. All three draw in dlInk.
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

/**
 * The cast to Function2<Composer, Int, Unit> cannot be checked at runtime because generic type
 * arguments are erased; this suppression silences that warning.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsBinairoBoardKt {

    // region Lambdas
    internal val zeroKeyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -232843531,
        false,
        @Composable {
            // composableLambdaInstance takes a group key that Compose uses to tell this lambda
            // apart. The false flag leaves it untracked, which fits a body that reads no state.
            Text(
                "0",
                color = dlInk,
                style = dl(18.0, DLWeight.heavy)
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Uses the same size and weight as the 0 label, so the two digit keys differ only in their
     * character.
     */
    internal val oneKeyLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1357844958,
        false,
        @Composable {
            Text(
                "1",
                color = dlInk,
                style = dl(18.0, DLWeight.heavy)
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The clear key is an icon rather than text. At 20.dp it is smaller than the 22.dp backspace
     * icons of the equation and math boards.
     */
    internal val clearKeyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1251222403,
        false,
        @Composable {
            DLIcon(
                DLIconName.X, 20.dp, dlInk, 2.4f
            )
        }
    ) as Function2<Composer, Int, Unit>
    // endregion
}
