/*
 * Renders the app's settings sheet as a column with a grab bar above a scrolling list, and every
 * control reads and writes fields on the shared AppState directly, so a change shows as soon as
 * that state recomposes the sheet. Three local flags hold the asynchronous work launched in the
 * composition's coroutine scope: restoring covers both restore entry points, deleting covers
 * account deletion, and confirmingDelete controls the confirmation dialog. The theme, language and
 * text-size helpers draw the same pill track: a 58dp row with 5dp padding holds 48dp segments, and
 * the selected segment is raised as a shadowed card. Rows, legal links and dividers are small
 * private layout helpers that keep spacing consistent.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.components.DLToggle
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlOnInk
import app.calmetec.dailylogic.design.dlOverlay
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.RatingService
import kotlinx.coroutines.launch

/**
 * App Settings sheet: a sliding light / system / dark theme switch, a language
 * segmented control, a 4-step text-size stepper (A at four increasing sizes),
 * accessibility toggles, and Logic+ / purchases / rating / legal & data rows.
 */
@Composable
internal fun SettingsSheet(app: AppState) {
    // The Android context is captured here because RatingService.rate needs it, and it must be
    // read during composition rather than inside a click lambda.
    val context = LocalContext.current
    // Coroutines started from this scope belong to the sheet's composition, so leaving the sheet
    // cancels restore or delete calls that are still running.
    val scope = rememberCoroutineScope()
    // Both the Restore chip and the version footer read and set this single flag, so a tap from
    // either place is ignored while a restore started from the other is still running.
    var restoring by remember { mutableStateOf(false) }
    // When true, the AlertDialog at the end of the outer column is shown. The delete row only sets
    // it, and it never starts deletion itself.
    var confirmingDelete by remember { mutableStateOf(false) }
    // Set just before deleteAccount is launched and cleared once it returns. It switches the row
    // label to the in-progress text and blocks a second launch.
    var deleting by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current
    // The outer column keeps the grab bar and dialog outside the scroll area, so only the settings
    // list scrolls.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Grab bar, centered over a full-width row.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 4.dp), contentAlignment = Alignment.Center) {
            // A 36 by 5dp bar with a 2.5dp corner radius, which is half its height, so its ends
            // are fully round.
            Box(
                Modifier
                    .size(36.dp, 5.dp)
                    .clip(RoundedCornerShape(2.5.dp))
                    .background(dlOverlay(13.0))
            )
        }
        // Scrollable settings content.
        Box(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), contentAlignment = Alignment.TopStart) {
            // The 40dp bottom padding lets the last row and the footer scroll clear of the sheet's
            // bottom edge.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp)
                    .padding(bottom = 40.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                // The weighted empty Box takes all leftover width and pushes the close chip to the
                // right edge.
                Row(Modifier.fillMaxWidth().padding(bottom = 20.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(L("App Settings"), color = dlInk, style = dl(21.0, DLWeight.heavy, -0.02))
                    Box(Modifier.weight(1f))
                    // Clearing activeSheet is how the sheet closes itself. Nothing else is reset,
                    // so the local flags are dropped along with the composition.
                    DLChip(icon = DLIconName.X, bg = dlOverlay(5.0)) { app.activeSheet = null }
                }
                // Theme: sliding three-state switch.
                ThemeControl(app.uiTheme, modifier = Modifier.padding(bottom = 10.dp)) { app.uiTheme = it }
                // Each pair is an id and a label, and the id is what gets stored in app.uiLang.
                // The labels are fixed strings that are not passed through L, so they read the
                // same in every language.
                SegmentedControl(listOf("system" to "🌐 Auto", "en" to "🇬🇧 EN", "fr" to "🇫🇷 FR"), app.uiLang) { app.uiLang = it; Haptics.tap() }

                Divider(Modifier.padding(vertical = 20.dp))
                // Unlike the rows below, this heading sits above its control instead of beside it,
                // because the stepper needs the full width.
                Text(L("Text size"), color = dlInk, style = dl(16.0, DLWeight.heavy), modifier = Modifier.padding(bottom = 10.dp))
                // Explicit 4-step stepper.
                TextSizeControl(app.uiTextScale) { app.uiTextScale = it; Haptics.tap() }

                Divider(Modifier.padding(top = 20.dp, bottom = 6.dp))
                // Accessibility & feel: bold text, haptics, sound.
                SettingRow(L("Bold text")) { DLToggle(isOn = app.uiBoldText, onToggle = { app.uiBoldText = it }) }
                // The haptics and sound toggles write straight to app state and do not call
                // Haptics.tap, unlike the theme-free language and text-size handlers.
                SettingRow(L("Haptic feedback")) { DLToggle(isOn = app.hapticsOn, onToggle = { app.hapticsOn = it }) }
                SettingRow(L("Sound effects")) { DLToggle(isOn = app.soundOn, onToggle = { app.soundOn = it }) }

                // Plus members see a static accent badge. Everyone else gets an Upgrade chip that
                // navigates to the paywall screen.
                SettingRow(L("Membership")) {
                    if (app.isPlus) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            DLIcon(DLIconName.SPARK, size = 15.dp, color = dlAcc)
                            Text("Logic+", color = dlAcc, style = dl(14.5, DLWeight.heavy))
                        }
                    } else {
                        DLChip(label = L("Upgrade"), bg = dlInk, color = dlOnInk, fontSize = 14.0, size = 38.dp) { app.go(Screen.PAYWALL) }
                    }
                }
                SettingRow(L("Restore purchases")) {
                    // The label is re-read on each recomposition, so it shows the in-progress text
                    // from the tap until store.restore() returns.
                    DLChip(label = L(if (restoring) "Restoring…" else "Restore"), bg = dlOverlay(5.0), fontSize = 14.0, size = 38.dp) {
                        if (!restoring) {
                            restoring = true
                            scope.launch {
                                app.store.restore()
                                restoring = false
                                // The toast is chosen by reading app.store.purchasedPlus after the
                                // restore, not by a return value, so an account that already had
                                // Plus also sees the restored message.
                                app.showToast(L(if (app.store.purchasedPlus) "Purchases restored" else "Nothing to restore"))
                            }
                        }
                    }
                }
                SettingRow(L("Replay intro")) {
                    DLChip(label = L("Replay"), bg = dlOverlay(5.0), fontSize = 14.0, size = 38.dp) { app.replayIntro() }
                }
                SettingRow(L("Rate Daily Logic")) {
                    DLChip(label = L("Rate"), bg = dlOverlay(5.0), fontSize = 14.0, size = 38.dp) { RatingService.rate(context) }
                }
                // Legal & data.
                Divider(Modifier.padding(top = 20.dp, bottom = 6.dp))
                Text(L("Legal & data"), color = dlMut, style = dl(13.0, DLWeight.heavy), modifier = Modifier.padding(top = 10.dp, bottom = 2.dp))
                // The three legal rows hand their links to the platform URI handler, and the
                // contact row uses a mailto link, so the system decides which app opens it.
                LegalRow(L("Privacy Policy")) { uriHandler.openUri("https://puzzle-app.example/privacy") }
                LegalRow(L("Terms of Use")) { uriHandler.openUri("https://puzzle-app.example/terms") }
                LegalRow(L("Contact us")) { uriHandler.openUri("mailto:support@puzzle-app.example") }
                // The delete row appears only for users with a social profile. A tap just opens
                // the confirmation dialog, and its label switches to the in-progress text while
                // deletion runs.
                if (app.social.hasProfile) {
                    LegalRow(L(if (deleting) "Deleting…" else "Delete my account & data"), destructive = true) { confirmingDelete = true }
                }
                // Tapping the version footer restores purchases.
                val footerSource = remember { MutableInteractionSource() }
                // The footer is a second entry point to the same restore flow as the chip above.
                // The default indication is turned off, so dlPress, which watches footerSource,
                // gives the only press feedback.
                Text(
                    "Daily Logic 1.0 · " + L("Restore purchases"),
                    color = dlMut,
                    style = dl(12.5, DLWeight.medium),
                    modifier = Modifier
                        .padding(top = 22.dp)
                        .fillMaxWidth()
                        .dlPress(footerSource)
                        .clickable(
                            interactionSource = footerSource,
                            indication = null
                        ) {
                            // This is the same guard as the chip. Because the flag is shared,
                            // overlapping restores from the two entry points cannot start.
                            if (!restoring) {
                                restoring = true
                                scope.launch {
                                    app.store.restore()
                                    restoring = false
                                    app.showToast(L(if (app.store.purchasedPlus) "Purchases restored" else "Nothing to restore"))
                                }
                            }
                        },
                )
            }
        }
        // Delete-account confirmation.
        if (confirmingDelete) {
            // The confirm button clears confirmingDelete before launching, so the dialog closes at
            // once while the row label shows progress. Dismissing or cancelling only clears the
            // flag.
            AlertDialog(
                onDismissRequest = { confirmingDelete = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmingDelete = false
                        if (!deleting) {
                            deleting = true
                            scope.launch {
                                // deleteAccount reports success as a Boolean, and that alone picks
                                // between the success toast and the retry toast.
                                val ok = app.social.deleteAccount()
                                deleting = false
                                app.showToast(L(if (ok) "Your account was deleted" else "Couldn't delete — try again"))
                            }
                        }
                    }) { Text(L("Delete"), color = Color(0xFFFF3B30)) }
                },
                dismissButton = { TextButton(onClick = { confirmingDelete = false }) { Text(L("Cancel")) } },
                title = { Text(L("Delete your account?")) },
                text = { Text(L("This permanently removes your profile and all saved logic cards. This can't be undone.")) },
            )
        }
    }
}

/**
 * The caller's modifier comes first, so its padding wraps the line. For example, padding(vertical
 * = 20.dp) gives a block 41.5dp tall around the 1.5dp line.
 */
@Composable
private fun Divider(modifier: Modifier = Modifier) =
    Box(modifier.fillMaxWidth().height(1.5.dp).background(dlLine))

@Composable
private fun LegalRow(label: String, destructive: Boolean = false, onClick: () -> Unit) {
    // A single remembered source feeds both dlPress and clickable. With indication null, dlPress
    // is what turns presses into visible feedback.
    val s = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .dlPress(s)
            .clickable(interactionSource = s, indication = null, onClick = onClick)
            .padding(vertical = 15.dp, horizontal = 2.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        // The destructive flag changes only the label colour. The chevron and the tap handling
        // stay the same.
        Text(label, color = if (destructive) Color(0xFFF4603E) else dlInk, style = dl(16.0, DLWeight.bold))
        Box(Modifier.weight(1f))
        DLIcon(DLIconName.NEXT, size = 14.dp, color = dlMut, sw = 2.2f)
    }
}

@Composable
private fun SettingRow(label: String, control: @Composable () -> Unit) {
    // The label sits at the left and a weighted spacer pushes the control, whatever its width,
    // flush to the right.
    Row(Modifier.fillMaxWidth().padding(vertical = 15.dp, horizontal = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = dlInk, style = dl(16.0, DLWeight.bold))
        Box(Modifier.weight(1f))
        control()
    }
}

/** Sliding light / system / dark switch — the selected pill grows to reveal its label. */
@Composable
private fun ThemeControl(theme: String, modifier: Modifier = Modifier, onSelect: (String) -> Unit) {
    // The track is fully rounded by RoundedCornerShape(50), and its 5dp padding, together with the
    // 48dp options, fills the 58dp height exactly.
    Row(
        modifier
            .fillMaxWidth()
            .height(58.dp)
            .clip(RoundedCornerShape(50))
            .background(dlOverlay(5.0))
            .padding(5.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp), verticalAlignment = Alignment.Top,
    ) {
        // The selected option gets a weight of 1.6 against 1 for the others, so it takes 1.6/3.6,
        // about 44% of the width, and each other option takes about 28%. Only the system option
        // has a label, chosen from DLLoc.isFrench rather than L. Light and dark pass null, so they
        // show an icon even when selected.
        ThemeOption("light", DLIconName.SUN, null, selected = theme == "light", modifier = Modifier.weight(if (theme == "light") 1.6f else 1f), onSelect = onSelect)
        ThemeOption("system", DLIconName.SYSTEM, if (DLLoc.isFrench) "Système" else "System", selected = theme == "system", modifier = Modifier.weight(if (theme == "system") 1.6f else 1f), onSelect = onSelect)
        ThemeOption("dark", DLIconName.MOON, null, selected = theme == "dark", modifier = Modifier.weight(if (theme == "dark") 1.6f else 1f), onSelect = onSelect)
    }
}

@Composable
private fun ThemeOption(id: String, icon: DLIconName, label: String?, selected: Boolean, modifier: Modifier, onSelect: (String) -> Unit) {
    val s = remember { MutableInteractionSource() }
    // In the selected chain, the shadow comes before the clip so it is drawn outside the pill's
    // rounded shape, and the background comes after the clip so the card fill is rounded too.
    Box(
        modifier
            .height(48.dp)
            .dlPress(s)
            .then(
                if (selected) Modifier
                    .shadow(4.dp, RoundedCornerShape(50), spotColor = Color.Black.copy(alpha = 0.08f))
                    .clip(RoundedCornerShape(50))
                    .background(dlCard)
                else Modifier
            )
            .clickable(interactionSource = s, indication = null) { onSelect(id) },
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            DLIcon(icon, size = 19.dp, color = dlInk, sw = 2.2f)
            // A label appears only when the option is selected and has one. Together with the
            // weight change, this is what makes the selected pill look like it grows.
            if (selected && label != null) {
                Text(label, color = dlInk, style = dl(14.5, DLWeight.bold), maxLines = 1)
            }
        }
    }
}

/** Segmented control — active segment is an elevated card on a recessed track. */
@Composable
private fun SegmentedControl(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(58.dp)
            .clip(RoundedCornerShape(50))
            .background(dlOverlay(5.0))
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        // All segments get equal weight, so three options each take a third of the width, and
        // selection only changes the styling, never the width.
        options.forEach { (id, label) ->
            val isSelected = selected == id
            // Keying the remember on id means that if a different option takes this position, it
            // gets a fresh interaction source instead of inheriting another option's press state.
            val s = remember(id) { MutableInteractionSource() }
            Box(
                Modifier
                    .weight(1f)
                    .height(48.dp)
                    .dlPress(s)
                    .then(
                        if (isSelected) Modifier
                            .shadow(4.dp, RoundedCornerShape(50), spotColor = Color.Black.copy(alpha = 0.08f))
                            .clip(RoundedCornerShape(50))
                            .background(dlCard)
                        else Modifier
                    )
                    .clickable(interactionSource = s, indication = null) { onSelect(id) },
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = dlInk, style = dl(15.5, DLWeight.bold), maxLines = 1)
            }
        }
    }
}

/**
 * These are text-scale multipliers in ascending order. Each one's position in the list also sets
 * the size of the sample glyph drawn for it.
 */
private val textSizes = listOf(0.9, 1.0, 1.15, 1.3)

/** Explicit 4-step text-size stepper — A at four increasing sizes. */
@Composable
private fun TextSizeControl(textScale: Double, onSelect: (Double) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(58.dp)
            .clip(RoundedCornerShape(50))
            .background(dlOverlay(5.0))
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
    ) {
        // Selection uses a 0.01 tolerance rather than exact Double equality. A scale that is not
        // one of the four steps, such as 1.2, which is 0.05 from 1.15, leaves no segment
        // highlighted.
        textSizes.forEachIndexed { index, size ->
            val isSelected = kotlin.math.abs(textScale - size) < 0.01
            // The remember is keyed on index, matching the fixed order of textSizes.
            val s = remember(index) { MutableInteractionSource() }
            Box(
                Modifier
                    .weight(1f)
                    .height(48.dp)
                    .dlPress(s)
                    .then(
                        if (isSelected) Modifier
                            .shadow(4.dp, RoundedCornerShape(50), spotColor = Color.Black.copy(alpha = 0.08f))
                            .clip(RoundedCornerShape(50))
                            .background(dlCard)
                        else Modifier
                    )
                    .clickable(interactionSource = s, indication = null) { onSelect(size) },
                contentAlignment = Alignment.Center,
            ) {
                // The glyph size comes from the index, not the scale value, giving 13, 17, 21 and
                // 25 for the four steps. It uses FontWeight.Bold where the rest of the sheet uses
                // DLWeight.
                Text(
                    "A",
                    color = dlInk,
                    style = dl(13.0 + index * 4.0, FontWeight.Bold),
                )
            }
        }
    }
}
