/*
 * Draws a three-step onboarding flow in Compose. OnboardingScreen keeps the current step index in
 * remembered state and uses it to pick one of three private art composables, plus the matching
 * headline and subhead from two parallel lists. The same index drives the progress dots and the
 * button label. The button advances the step until the last one; then it sets app.hasOnboarded and
 * navigates to Screen.HOME through AppState. The art composables hold no state of their own; two
 * of them stagger their entrance by passing index-derived values to dlPop.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlBg
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlGhost
import app.calmetec.dailylogic.design.dlGradient
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dlScreenIn
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L

/**
 * 3-step onboarding, state-driven. Each step shows its art with a headline and subhead,
 * keyed by step so the content re-enters with the screen-in animation; dots mark the
 * current step. Finishing marks onboarding complete and goes to the home screen.
 */
@Composable
fun OnboardingScreen(app: AppState) {
    // This is remember, not rememberSaveable, so the step survives recomposition but restarts at 0
    // after a configuration change. Only 0, 1 and 2 are reachable, because the button stops
    // incrementing at 2.
    var step by remember { mutableIntStateOf(0) }
    // Both titles and subs are indexed by step, so each needs at least three entries. A shorter
    // list would throw on the last step, and a fourth entry would never show, since the dots and
    // the step cap are fixed at three. Each embedded newline forces a two-line headline.
    val titles =
        listOf("One puzzle.\nEvery day.", "Keep your\nstreak alive.", "Want more?\nShare it.")
    val subs =
        listOf(
            "A fresh logic puzzle lands each morning. Five minutes of pure " +
                "thinking — no feeds, no noise.",
            "Solve daily to grow your streak. Miss a day and it resets — gentle " +
                "pressure, real habit.",
            "Two free puzzles a day. Share your result or beat a 20-second " +
                "challenge for +1 each — or go unlimited with Logic+.",
        )
    // The outer Box fills the screen with the background and top-centers the column. On wide
    // displays the column is capped at DL.contentMaxWidth and sits centered.
    Box(Modifier.fillMaxSize().background(dlBg), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier =
                Modifier.widthIn(max = DL.contentMaxWidth).fillMaxSize()
                    .padding(start = 28.dp, top = 76.dp, end = 28.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DLGlyph(GameId.SUDOKU, 20.dp, dlInk)
                Text(L("Daily Logic"), color = dlInk, style = dl(16.0, DLWeight.heavy, -0.01))
            }

            // weight(1f) gives this Box all the height left after the brand row, dots and button.
            // That pins those three to the top and bottom and vertically centers the art and copy
            // in between.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                // Keyed per step so the art + copy re-enter with the content animation.
                key(step) {
                    Column(
                        modifier = Modifier.fillMaxWidth().dlScreenIn(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Every step other than 0 and 1 falls to the else branch; with the cap at
                        // 2, that is only the final step.
                        when (step) {
                            0 -> DateCardArt()
                            1 -> StreakArt()
                            else -> MorePlaysArt()
                        }
                        Text(
                            L(titles[step]),
                            modifier = Modifier.padding(top = 34.dp),
                            color = dlInk,
                            textAlign = TextAlign.Center,
                            style = dl(40.0, DLWeight.heavy, -0.03),
                        )
                        Text(
                            L(subs[step]),
                            modifier = Modifier.widthIn(max = 300.dp).padding(top = 14.dp),
                            color = dlMut,
                            textAlign = TextAlign.Center,
                            lineHeight = 23.25.sp,
                            style = dl(15.5, DLWeight.medium),
                        )
                    }
                }
            }

            // Each dot is an 8dp-tall box clipped to CircleShape. The 8dp-wide inactive dots
            // become circles and the 24dp-wide active one becomes a pill. For example, step 1
            // gives widths 8, 24 and 8.
            Row(
                modifier = Modifier.padding(bottom = 22.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                repeat(3) { i ->
                    val w = if (i == step) 24.dp else 8.dp
                    Box(
                        Modifier.size(width = w, height = 8.dp).clip(CircleShape)
                            .background(if (i == step) dlInk else dlOverlay(15.0)),
                    )
                }
            }

            // The label reads Continue on steps 0 and 1 and switches to Start solving on step 2,
            // using the same step < 2 test as the click handler.
            DLButton(
                label = L(if (step < 2) "Continue" else "Start solving"),
                variant = DLButtonVariant.INK,
                onClick = {
                    if (step < 2) {
                        // This only runs from steps 0 and 1, so step never goes past 2.
                        step++
                    } else {
                        // The flag is written before app.go, so it is already set by the time the
                        // HOME navigation is requested.
                        app.hasOnboarded = true
                        app.go(Screen.HOME)
                    }
                },
            )
        }
    }
}

/** Step 1: tilted date card with a stamp. */
@Composable
private fun DateCardArt() {
    // The rotate comes first in the chain, so the whole card, including its background, tilts 2
    // degrees counterclockwise. clip and background share the same 30dp rounded shape, so the fill
    // follows the clipped corners.
    Column(
        modifier =
            Modifier.rotate(-2f).clip(RoundedCornerShape(30.dp))
                .background(dlCard, RoundedCornerShape(30.dp))
                .padding(horizontal = 38.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both date lines read DailySeed.today, so they describe the same day. A smaller 28sp
        // weekday in the ghost color sits above the larger 40sp date.
        Text(
            DLLoc.weekday(DailySeed.today),
            color = dlGhost,
            style = dl(28.0, DLWeight.heavy, -0.03),
        )
        Text(
            DLLoc.monthDay(DailySeed.today),
            color = dlInk,
            style = dl(40.0, DLWeight.heavy, -0.03),
        )
        // A 44dp round stamp: a 135-degree gradient between the two dlColor values, clipped to a
        // circle, with the Sudoku glyph centered at 24dp.
        Box(
            modifier =
                Modifier.padding(top = 14.dp).size(44.dp).clip(CircleShape)
                    .background(
                        dlGradient(
                            135.0,
                            listOf(dlColor(0x9FD6AE), dlColor(0x2F6B45)),
                        ),
                    ),
            contentAlignment = Alignment.Center,
        ) { DLGlyph(GameId.SUDOKU, 24.dp) }
    }
}

/** Step 2: streak week row + flame pill. */
@Composable
private fun StreakArt() {
    Column(
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // There are six circles: indices 0–3 are filled accent checks and 4–5 are empty card
            // circles. Four checks match the 4-day streak pill text, so changing one means
            // changing the other. The checks get dlPop values 150, 250, 350 and 450, so they pop
            // in one after another.
            repeat(6) { i ->
                if (i < 4) {
                    Box(
                        Modifier.dlPop(i * 100 + 150).size(42.dp)
                            .clip(CircleShape)
                            .background(dlAcc),
                        contentAlignment = Alignment.Center,
                    ) { DLIcon(DLIconName.CHECK, 17.dp, Color.White, sw = 3f) }
                } else {
                    // The empty circles have no dlPop, so they show at once while the checked ones
                    // animate in.
                    Box(Modifier.size(42.dp).clip(CircleShape).background(dlCard))
                }
            }
        }
        // Clipping a padded Row to CircleShape rounds its short ends fully, turning the flame and
        // label into a pill.
        Row(
            modifier =
                Modifier.clip(CircleShape).background(dlCard)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DLIcon(DLIconName.FLAME, 18.dp, dlColor(0xF4603E))
            Text(L("4-day streak"), color = dlInk, style = dl(16.0, DLWeight.heavy))
        }
    }
}

/** Step 3: the limit gate's escape valves — share, beat the timer, or Logic+. */
@Composable
private fun MorePlaysArt() {
    // The column is a fixed 250dp wide and every MoreRow fills that width, so the three cards are
    // equal in size and their right-hand texts line up.
    Column(
        modifier = Modifier.width(250.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        MoreRow(DLIconName.SHARE, L("Share result"), L("+1 today"), 0)
        MoreRow(DLIconName.TIMER, L("Beat a 20s challenge"), L("+1 today"), 1)
        // The last argument of each row, 0, 1 and 2, is the index MoreRow turns into its staggered
        // pop delay.
        MoreRow(DLIconName.SPARK, "Logic+", L("Unlimited"), 2)
    }
}

/**
 * One card row: an icon, a label that stretches, and a short accent-colored note on the right. Its
 * dlPop value is index * 120 + 120, which gives 120, 240 and 360 for indices 0–2, so the cards pop
 * in top to bottom.
 */
@Composable
private fun MoreRow(
    icon: DLIconName,
    label: String,
    plus: String,
    index: Int,
) {
    Row(
        modifier =
            Modifier.fillMaxWidth().dlPop(index * 120 + 120)
                .clip(RoundedCornerShape(20.dp))
                .background(dlCard, RoundedCornerShape(20.dp))
                .padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DLIcon(icon, 20.dp, dlInk, sw = 2.2f)
        // weight(1f) lets the label take all leftover width, which pushes the plus text to the
        // card's right edge. A long label wraps instead of squeezing that text out.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = dlInk,
            style = dl(15.5, DLWeight.bold),
        )
        // The plus text has no weight, so it is measured first at its natural width, and the
        // label's weight then fills whatever width remains.
        Text(plus, color = dlAcc, style = dl(13.0, DLWeight.heavy))
    }
}
