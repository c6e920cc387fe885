package app.calmetec.dailylogic.design

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Press feedback: the element shrinks slightly while its interaction source is pressed. */
fun Modifier.dlPress(source: InteractionSource): Modifier = composed {
    val pressed by source.collectIsPressedAsState()
    // Scales to 0.95 while pressed and springs back to 1 on release. If the press ends
    // mid-animation, the spring retargets from the current scale.
    val scale by animateFloatAsState(if (pressed) 0.95f else 1f, spring(stiffness = Spring.StiffnessMedium), label = "press")
    graphicsLayer { scaleX = scale; scaleY = scale }
}

/** Entry of a play area: fades in while rising a few pixels. */
fun Modifier.dlScreenIn(): Modifier = composed {
    val t = remember { Animatable(0f) }
    // Keyed on Unit and on an Animatable held by remember, so the entrance plays once when the
    // modifier enters composition and recompositions never replay it.
    LaunchedEffect(Unit) { t.animateTo(1f, tween(320)) }
    // Rises from 24 px below: at t = 0.5 the offset is 12 px, and at t = 1 it is 0.
    graphicsLayer { alpha = t.value; translationY = (1f - t.value) * 24f }
}

/** Pop-in entrance after [delayMs]: grows from 60% with a light overshoot. */
fun Modifier.dlPop(delayMs: Int = 0): Modifier = composed {
    val t = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(delayMs.toLong())
        t.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
    }
    graphicsLayer {
        // Scale goes from 0.6 to 1. The bouncy spring can carry t past 1, for example t = 1.1
        // gives s = 1.04, while alpha stays clamped at 1.
        val s = 0.6f + 0.4f * t.value
        scaleX = s; scaleY = s; alpha = t.value.coerceIn(0f, 1f)
    }
}

/** Celebration entrance after [delayMs]: drops in from above with a bounce and a small turn. */
fun Modifier.dlCelebrate(delayMs: Int = 0): Modifier = composed {
    val t = remember { Animatable(0f) }
    val turn = remember { Animatable(-8f) }
    LaunchedEffect(Unit) {
        delay(delayMs.toLong())
        // Launched as a child coroutine, so the turn runs alongside the drop instead of before it.
        launch { turn.animateTo(0f, spring(dampingRatio = Spring.DampingRatioHighBouncy)) }
        t.animateTo(1f, spring(dampingRatio = Spring.DampingRatioHighBouncy, stiffness = Spring.StiffnessLow))
    }
    graphicsLayer {
        scaleX = t.value; scaleY = t.value
        // Starts 40 px above and settles at 0. An overshoot to t = 1.1 dips 4 px below the resting
        // place.
        translationY = (1f - t.value) * -40f
        rotationZ = turn.value
        alpha = t.value.coerceIn(0f, 1f)
    }
}
