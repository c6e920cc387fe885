/*
 * Hosts a short timed challenge inside a sheet: ChallengeSheet holds a seed, builds a
 * ChallengeEngine from it and starts over whenever the seed changes. Two effects keyed on the
 * engine run alongside the UI, one stepping the engine's clock and one passing changes of
 * engine.won to ChallengeWonCollector. The body shows an end card once the engine is won or
 * failed, and otherwise the clock plus one of three boards picked by engine.kind. The boards only
 * read engine state and forward taps to its methods; closing sets app.activeSheet to null.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCelebrate
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.L
import kotlin.math.ceil
import kotlinx.coroutines.delay

/** Pad colours of the memory kind, by pad index 0–3. */
private val memoryPads = listOf(dlColor(0xF4603E), dlColor(0x3D7BF7), dlColor(0x1FC94C), dlColor(0xF5B82E))

/**
 * The 20-second challenge: one ChallengeEngine from a fresh seed (a retry draws a new one), its
 * clock driven by a delay loop, and a win reported through ChallengeWonCollector (+1 play today).
 */
@Composable
internal fun ChallengeSheet(app: AppState) {
    // The seed is the only local key: a Retry stores a new one, so remember(seed) builds a new
    // engine, and both effects and the memory board's state restart because they are keyed on the
    // engine.
    var seed by remember { mutableStateOf(DailySeed.randomSeed()) }
    val engine = remember(seed) { ChallengeEngine(seed) }

    // The clock: 0.1 s per 100 ms step until the engine is won or failed.
    LaunchedEffect(engine) {
        // The flags are checked before each step, so the loop stops within one step of a win or
        // failure. Each step waits at least 100 ms before passing 0.1 s, so the total handed to
        // tick never exceeds the real time waited.
        while (!engine.won && !engine.failed) {
            delay(100)
            engine.tick(0.1)
        }
    }
    // snapshotFlow emits the current value first and then each change, so the collector also
    // receives the starting false.
    LaunchedEffect(engine) { snapshotFlow { engine.won }.collect(ChallengeWonCollector(app)) }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Grab bar, centered over a full-width row.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp), contentAlignment = Alignment.Center) {
            // A 36×5 dp pill: the 2.5 dp corner radius is half its height.
            Box(Modifier.size(36.dp, 5.dp).clip(RoundedCornerShape(2.5.dp)).background(dlOverlay(13.0)))
        }
        // The padding comes after verticalScroll, so the 40 dp bottom gap scrolls with the
        // content.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp).padding(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start,
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(L("Short on games?"), color = dlInk, style = dl(21.0, DLWeight.heavy, -0.02))
                    Text(L("Beat this in 20s for +1 puzzle today"), color = dlMut, style = dl(14.0, DLWeight.medium))
                }
                // The close chip is drawn in every state, mid-challenge included, and only clears
                // app.activeSheet.
                DLChip(icon = DLIconName.X, bg = dlOverlay(5.0)) { app.activeSheet = null }
            }
            when {
                // won is tested before failed, so if both were true the passed card would show.
                engine.won -> ChallengeEnd(
                    DLIconName.CHECK, dlAcc, L("Challenge passed!"), L("+1 puzzle unlocked for today"), L("Nice"),
                ) { app.activeSheet = null }
                engine.failed -> {
                    ChallengeEnd(DLIconName.TIMER, dlColor(0xF4603E), L("Out of time"), L("Try again — no payment needed"), L("Retry")) {
                        // Only the seed changes here; the new engine brings its own clock and
                        // board.
                        seed = DailySeed.randomSeed()
                    }
                    // Only the failed state adds this second, ghost-styled way out below the end
                    // card.
                    DLButton(L("Maybe later"), variant = DLButtonVariant.GHOST, onClick = { app.activeSheet = null })
                }
                else -> {
                    ChallengeClock(engine)
                    // Each kind has its own board, and all three read and drive the same engine.
                    when (engine.kind) {
                        ChallengeKind.MATH -> MathBoard(engine)
                        ChallengeKind.BIGGEST -> BiggestBoard(engine)
                        ChallengeKind.MEMORY -> MemoryBoard(engine)
                    }
                }
            }
        }
    }
}

/** Time bar with the seconds left, and the rounds done out of the total. */
@Composable
private fun ChallengeClock(engine: ChallengeEngine) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        DLIcon(DLIconName.TIMER, size = 17.dp, color = dlInk, sw = 2.2f)
        // The fill's width fraction is timeLeft / timeLimit: 12.0 s left of a 20.0 s limit fills
        // 0.6 of the track. At 5.0 s or less the fill turns red.
        Box(Modifier.weight(1f).height(8.dp).clip(CircleShape).background(dlOverlay(6.0))) {
            Box(
                Modifier
                    .fillMaxWidth((engine.timeLeft / engine.timeLimit).toFloat())
                    .height(8.dp)
                    .clip(CircleShape)
                    .background(if (engine.timeLeft <= 5.0) dlColor(0xF4603E) else dlAcc)
            )
        }
        // ceil rounds up, so 4.1 s left reads "5s", and "0s" appears only at zero or below.
        Text("${ceil(engine.timeLeft).toInt()}s", color = dlInk, style = dl(15.0, DLWeight.heavy))
        Text("${engine.progressDone}/${engine.progressTotal}", color = dlMut, style = dl(13.0, DLWeight.bold))
    }
}

@Composable
private fun MathBoard(engine: ChallengeEngine) {
    // Nothing is drawn while the engine has no current question.
    val q = engine.mathCurrent ?: return
    // With no digits typed the line ends in "?"; once digits arrive it shows engine.mathInput
    // instead.
    Text(
        "${q.text} = ${engine.mathInput.ifEmpty { "?" }}", color = dlInk, style = dl(34.0, DLWeight.heavy, -0.02),
        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    )
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Phone-style keypad: 1–3 on top, 7–9 on the third row.
        listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9)).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { d -> DigitKey(d, Modifier.weight(1f)) { engine.mathTap(d) } }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty weighted Box fills the left slot, so 0 sits under 8 and backspace under 9.
            Box(Modifier.weight(1f))
            DigitKey(0, Modifier.weight(1f)) { engine.mathTap(0) }
            ChallengeKey(Modifier.weight(1f), onClick = { engine.mathBackspace() }) {
                DLIcon(DLIconName.BACK, size = 18.dp, color = dlInk, sw = 2.2f)
            }
        }
    }
}

@Composable
private fun DigitKey(d: Int, modifier: Modifier, onClick: () -> Unit) {
    ChallengeKey(modifier, onClick = onClick) {
        Text("$d", color = dlInk, style = dl(22.0, DLWeight.bold))
    }
}

/** A key on the sheet's card: a recessed rounded tile with press feedback. */
@Composable
private fun ChallengeKey(modifier: Modifier, onClick: () -> Unit, content: @Composable () -> Unit) {
    // One source per key, shared by dlPress and clickable; indication is null, so the shrink is
    // the only press feedback.
    val s = remember { MutableInteractionSource() }
    Box(
        modifier
            .height(52.dp)
            .dlPress(s)
            .clip(RoundedCornerShape(16.dp))
            .background(dlOverlay(5.0))
            .clickable(interactionSource = s, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

@Composable
private fun BiggestBoard(engine: ChallengeEngine) {
    // Nothing is drawn while no round is current.
    val round = engine.biggestCurrent ?: return
    Text(L("Tap the biggest number"), color = dlInk, style = dl(17.0, DLWeight.heavy), textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth())
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Numbers go in rows of two; an odd count leaves one key alone on the last row, where its
        // weight makes it full width. Five numbers give rows [a, b], [c, d], [e].
        round.chunked(2).forEach { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The value itself, not its position, goes to biggestPick, so two equal numbers
                // report the same pick.
                pair.forEach { v ->
                    ChallengeKey(Modifier.weight(1f), onClick = { engine.biggestPick(v) }) {
                        Text("$v", color = dlInk, style = dl(26.0, DLWeight.heavy))
                    }
                }
            }
        }
    }
}

/**
 * Plays the sequence back once (each pad lit in turn), then opens the pads for input.
 */
@Composable
private fun MemoryBoard(engine: ChallengeEngine) {
    // -1 means no pad is lit; keyed on the engine, so a new challenge starts unlit.
    var lit by remember(engine) { mutableIntStateOf(-1) }
    // Playback starts when this board enters composition and is cancelled if it leaves. Each step
    // is 550 ms lit and 200 ms dark after a 400 ms lead-in, so a four-step sequence takes 400 + 4
    // × 750 = 3400 ms, while the challenge clock keeps running.
    LaunchedEffect(engine) {
        delay(400)
        for (i in engine.memorySeq) {
            lit = i; delay(550)
            lit = -1; delay(200)
        }
        // Set only after the whole sequence has played; it also switches the prompt below. The
        // pads' click handlers are attached from the start, so what a tap does before this is up
        // to memoryTap.
        engine.memoryAcceptingInput = true
    }
    Text(
        L(if (engine.memoryAcceptingInput) "Repeat the sequence" else "Watch carefully…"),
        color = dlInk, style = dl(17.0, DLWeight.heavy), textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
    )
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Pads 0–3 in a 2×2 grid, matching memoryPads by index.
        listOf(listOf(0, 1), listOf(2, 3)).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { i ->
                    val s = remember { MutableInteractionSource() }
                    // A pad is fully opaque only while lit; once playback ends lit stays -1, so
                    // every pad shows at 35%.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(84.dp)
                            .alpha(if (lit == i) 1f else 0.35f)
                            .dlPress(s)
                            .clip(RoundedCornerShape(22.dp))
                            .background(memoryPads[i])
                            .clickable(interactionSource = s, indication = null) { engine.memoryTap(i) }
                    )
                }
            }
        }
    }
}

/** End card: icon, title, line and the one action (Nice closes, Retry draws a new challenge). */
@Composable
private fun ChallengeEnd(icon: DLIconName, tint: Color, title: String, sub: String, action: String, onAction: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 6.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // dlCelebrate comes before clip, so the drop, bounce and turn move the whole tinted disc.
        Box(Modifier.size(64.dp).dlCelebrate().clip(CircleShape).background(tint), contentAlignment = Alignment.Center) {
            DLIcon(icon, size = 30.dp, color = Color.White, sw = 2.6f)
        }
        // The title pops in 80 ms after the card appears.
        Text(title, color = dlInk, style = dl(22.0, DLWeight.heavy, -0.02), textAlign = TextAlign.Center,
            modifier = Modifier.dlPop(80))
        Text(sub, color = dlMut, style = dl(14.5, DLWeight.medium), textAlign = TextAlign.Center)
    }
    // The button sits outside the card's Column, so it becomes a separate child of the caller's
    // Column, with that Column's width and spacing.
    DLButton(action, icon = DLIconName.NEXT, onClick = onAction)
}
