/*
 * Lays out the sheet shown before a puzzle starts. It reads the active game, selected difficulty,
 * Plus status and remaining plays from AppState. A scrolling area holds a gradient hero card, the
 * title and description, and a rules card with a tutorial demo. A pinned footer holds a difficulty
 * picker, the start button and a note on how this play is counted. Taps write back to AppState
 * only through selectedDifficulty, lockedDifficultyTapped and startSelectedGame.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.GameTutorial
import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.DLGlyph
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.design.gameGradient
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameInfo
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.localizedName
import app.calmetec.dailylogic.support.Haptics

/** Pre-play intro sheet body for the active game and selected difficulty. */
@Composable
fun GameIntroSheet(app: AppState) {
    val g = app.activeGame.info
    // The daily puzzle is recognised by comparing the active game with DailySeed.dailyGame. That
    // flag drives the Today badge, hides the difficulty picker and picks the streak footer note.
    val daily = app.activeGame == DailySeed.dailyGame

    // Branch order decides the note, and the first match wins. A Plus user on the daily game sees
    // the streak note. A free sample for a non-Plus user beats the plays-left message.
    val footerNote = when {
        daily -> L("Counts toward your streak")
        app.isPlus -> L("Included with Logic+")
        app.isFreeSample(app.activeGame, app.selectedDifficulty) -> L("Free first try — on the house")
        else -> DLLoc.usesOnePlay(app.playsLeft)
    }

    // Drag bar up top, scrolling content, then the difficulty picker and start button.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
    Column(
        modifier = Modifier
            .widthIn(max = DL.contentMaxWidth)
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
    ) {
        // Drag handle.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.size(36.dp, 5.dp).clip(RoundedCornerShape(2.5.dp)).background(dlOverlay(13.0)))
        }
        // With weight(1f, fill = false) this box takes at most the height the footer leaves free,
        // and shrinks to fit short content. verticalScroll lets longer rules scroll while the
        // footer stays visible.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) { Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            // Gradient glyph card
            HeroCard(g, daily, Modifier.padding(top = 4.dp))

            TitleBlock(g, Modifier.padding(top = 18.dp))

            // Rules card with the tutorial demo
            RulesCard(g, Modifier.padding(top = 20.dp))
        } }

        // The footer sits outside the scrolling box, so the picker and start button stay on screen
        // whatever the content length.
        Column(modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 22.dp)) {
        // The daily game gets no difficulty picker, so the player can't change difficulty here.
        if (!daily) {
            Text(
                L("Difficulty"), color = dlInk, style = dl(15.0, DLWeight.heavy, -0.01),
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Equal widths for every difficulty.
                Difficulty.allCases.forEach { d ->
                    DifficultyButton(app, d, Modifier.weight(1f))
                }
            }
        }

        // The tap haptic fires before startSelectedGame runs.
        DLButton(
            label = L("Start puzzle"), icon = DLIconName.NEXT,
            onClick = { Haptics.tap(); app.startSelectedGame() },
        )
        Text(footerNote, color = dlMut, style = dl(12.5, DLWeight.medium), textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
        }
    }
    }
}

@Composable
private fun HeroCard(g: GameInfo, daily: Boolean, modifier: Modifier = Modifier) {
    // Clipping comes before the background, so the gradient follows the 24dp rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(132.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(gameGradient(g.gradTop, g.gradBottom)),
        contentAlignment = Alignment.Center,
    ) {
        DLGlyph(id = g.id, size = 58.dp)
        // Box stacks its children, so the Today badge is drawn over the centred glyph, pinned to
        // the top-start corner inside a 13dp inset.
        if (daily) {
            Box(Modifier.fillMaxWidth().padding(13.dp), contentAlignment = Alignment.TopStart) {
                // Clipping to CircleShape before the white background turns the padded label into
                // a pill.
                Text(
                    L("Today"), color = dlColor(0x171715), style = dl(11.5, DLWeight.heavy),
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun TitleBlock(g: GameInfo, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The name and description are passed through L before display and centred under the hero
        // card.
        Text(L(g.name), color = dlInk, style = dl(34.0, DLWeight.heavy, -0.03), textAlign = TextAlign.Center)
        Text(
            L(g.desc), color = dlMut, style = dl(15.5, DLWeight.semibold),
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun RulesCard(g: GameInfo, modifier: Modifier = Modifier) {
    // The order is clip, then background, then padding. The card colour fills the rounded shape,
    // and the 20dp inset applies only to the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DL.radius))
            .background(dlCard)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(L("How to play"), color = dlInk, style = dl(16.0, DLWeight.heavy))
        // Tutorial demo above the rule text.
        GameTutorial(g.id)
        Text(
            L(g.rules), color = dlMut, style = dl(14.0, DLWeight.medium),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}


@Composable
private fun DifficultyButton(app: AppState, d: Difficulty, modifier: Modifier = Modifier) {
    // Selected and locked are worked out separately, so one button can show both styles at once.
    val sel = app.selectedDifficulty == d
    // The lock comes from allowsDifficulty for the current game and this difficulty.
    val locked = !app.allowsDifficulty(app.activeGame, d)

    // dlPress and clickable share one interaction source, so the press effect tracks the same
    // touches. Setting indication to null leaves dlPress as the only visual feedback.
    val press = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(18.dp)
    // heightIn(min = 52) followed by height(52) gives a 52dp button. alpha dims locked buttons to
    // 60%. Clipping before the background rounds the fill to the 18dp shape.
    val base = modifier
        .heightIn(min = 52.dp)
        .height(52.dp)
        .alpha(if (locked) 0.6f else 1f)
        .dlPress(press)
        .clip(shape)
        .background(if (sel) dlCard else dlOverlay(5.0), shape)
    // Only the selected button gets the 2.5dp ink border, which is appended after the base
    // modifier chain.
    val border = if (sel) Modifier.border(2.5.dp, dlInk, shape) else Modifier
    Box(
        modifier = base.then(border)
            .clickable(interactionSource = press, indication = null) {
                // A locked tap plays the error haptic and passes the difficulty to
                // lockedDifficultyTapped, leaving the selection unchanged. An unlocked tap updates
                // selectedDifficulty first, then plays the tap haptic.
                if (locked) { Haptics.error(); app.lockedDifficultyTapped(d) }
                else { app.selectedDifficulty = d; Haptics.tap() }
            },
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The selected label uses ink colour and bold weight; others use muted colour and
            // semibold weight.
            Text(d.localizedName, color = if (sel) dlInk else dlMut,
                style = dl(15.5, if (sel) DLWeight.bold else DLWeight.semibold))
            // Locked buttons show a small lock icon after the label.
            if (locked) DLIcon(DLIconName.LOCK, size = 13.dp, color = dlMut, sw = 2.2f)
        }
    }
}
