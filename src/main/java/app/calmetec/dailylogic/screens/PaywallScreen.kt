/*
 * Renders the subscription paywall as one composable screen and wires its buttons to the store.
 * PaywallScreen reads price texts from app.store and keeps the chosen plan and an in-flight
 * purchase flag as Compose state. It passes these to PlanCard for display and to startTrial for
 * buying. startTrial and restore both launch on the screen's coroutine scope and report back
 * through AppState, either by calling subscriptionActivated or by showing a toast. The close chip
 * returns to the home screen through app.go.
 */
package app.calmetec.dailylogic.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.components.DLButton
import app.calmetec.dailylogic.components.DLButtonVariant
import app.calmetec.dailylogic.components.DLChip
import app.calmetec.dailylogic.design.DL
import app.calmetec.dailylogic.design.DLAngularGradient
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.design.DLWeight
import app.calmetec.dailylogic.design.dl
import app.calmetec.dailylogic.design.dlAcc
import app.calmetec.dailylogic.design.dlAccTint
import app.calmetec.dailylogic.design.dlBg
import app.calmetec.dailylogic.design.dlCard
import app.calmetec.dailylogic.design.dlInk
import app.calmetec.dailylogic.design.dlLine
import app.calmetec.dailylogic.design.dlMut
import app.calmetec.dailylogic.design.dlPop
import app.calmetec.dailylogic.design.dlPress
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.support.StoreManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logic+ paywall: an angular-gradient accent header, the feature list, a
 * Yearly/Monthly plan row with the selected card outlined in ink, a
 * "Start 7-day free trial" button, a restore link and the subscription disclosure.
 */
private val PAYWALL_FEATS = listOf(
    "Every puzzle, every day — no limits",
    "Full archive of past dailies",
    "Streak freeze when life happens",
    "No sharing required, ever",
)

/** Linear mix of two colours. */
private fun mix(a: Color, b: Color, by: Float): Color = lerp(a, b, by)

/**
 * Lays the screen out top to bottom as hero, features, plan row, flexible gap and footer, inside a
 * width-capped column on the background colour. Recomposes when the selected plan or the store's
 * price texts change.
 */
@Composable
fun PaywallScreen(app: AppState) {
    val store = app.store
    // "yearly" or "monthly"; yearly is selected by default.
    val selectedPlan = rememberSaveable { mutableStateOf("yearly") }
    // Ignores taps while a purchase runs. It uses plain remember, unlike the plan choice, so it
    // goes back to false if the screen is recreated.
    val purchasing = remember { mutableStateOf(false) }
    // Cast to ComponentActivity in startTrial, because the store purchase call takes an activity.
    val ctx = LocalContext.current
    // Bound to this composition, so purchase and restore coroutines started from it are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Live product strings, with fixed fallbacks.
    val priceYearly = store.yearlyPriceText ?: "$29.99"
    // The same values feed the disclosure text, so the cards and the legal line always show the
    // same amounts.
    val priceMonthly = store.monthlyPriceText ?: "$4.99"
    // If the store supplies a per-month figure for the yearly plan, DLLoc.yearlyPer wraps it. If
    // not, the fixed DLLoc.yearlyPerFallback text is shown instead.
    val perYearly = store.yearlyPerMonthText?.let { DLLoc.yearlyPer(it) } ?: DLLoc.yearlyPerFallback

    // Header angular gradient: the accent at three blend amounts, at 160°.
    val c1 = mix(dlAcc, Color.White, 0.45f)
    // mix with by = 0 returns the first colour and with 1 the second. So c1 lies 45% of the way
    // from the accent to white, c3 lies 40% of the way to black, and c2 is the accent itself.
    val c2 = dlAcc
    val c3 = mix(dlAcc, Color.Black, 0.4f)
    // Three colours at stops 0, 0.615 and 1. The first is 25% of the way from c1 to the accent,
    // the middle is the pure accent, and the last is 57.1% of the way from the accent to c3.
    // Neither end reaches the full c1 or c3 shade.
    val heroGradient = DLAngularGradient(
        160.0,
        listOf(mix(c1, c2, 0.25f), c2, mix(c2, c3, 0.571f)),
        listOf(0f, 0.615f, 1f),
    )

    // Both versions interpolate priceYearly and priceMonthly, so each language is written out in
    // full here and the choice rests on DLLoc.isFrench.
    val disclosure = if (DLLoc.isFrench) {
        "Logic+ : essai gratuit de 7 jours, puis $priceYearly/an ou $priceMonthly/mois. " +
            "L’abonnement se renouvelle automatiquement sauf résiliation au moins 24 h avant la " +
            "fin de la période. Gérez ou résiliez à tout moment dans les réglages de votre compte App Store."
    } else {
        "Logic+: 7-day free trial, then $priceYearly/year or $priceMonthly/month. " +
            "Subscription automatically renews unless canceled at least 24 hours before the end of " +
            "the period. Manage or cancel anytime in your App Store account settings."
    }

    // Fills the screen with the background and centres the column. On screens wider than
    // DL.contentMaxWidth the content stays in a centred strip.
    Box(modifier = Modifier.fillMaxSize().background(dlBg), contentAlignment = Alignment.TopCenter) {
    // fillMaxSize makes the column as tall as the screen, which lets the weighted Spacer below
    // push the footer to the bottom. The 36dp bottom padding keeps it off the edge.
    Column(
        modifier = Modifier
            .widthIn(max = DL.contentMaxWidth)
            .fillMaxSize()
            .padding(bottom = 36.dp),
    ) {
        // ── Hero
        Box(modifier = Modifier.fillMaxWidth().background(heroGradient), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 76.dp, bottom = 34.dp).padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                DLIcon(DLIconName.SPARK, 56.dp, Color.White, modifier = Modifier.dlPop(100))
                Text(
                    "Logic+",
                    color = Color.White,
                    style = dl(44.0, DLWeight.heavy, em = -0.03),
                    modifier = Modifier.padding(top = 12.dp),
                )
                Text(
                    L("Think without limits."),
                    color = Color.White.copy(alpha = 0.85f),
                    style = dl(15.5, DLWeight.semibold),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // Close (top-leading) — translucent chip over the gradient.
            DLChip(
                icon = DLIconName.X,
                color = Color.White,
                bg = Color.White.copy(alpha = 0.25f),
                modifier = Modifier.align(Alignment.TopStart).padding(start = 20.dp, top = 60.dp),
            ) { app.go(Screen.HOME) }
        }

        // ── Feature list
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PAYWALL_FEATS.forEach { feat ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A 26dp circle tinted with dlAccTint(15.0), holding a 14dp check icon in the
                    // accent colour, marks each feature row.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.size(26.dp).clip(CircleShape).background(dlAccTint(15.0)),
                    ) { DLIcon(DLIconName.CHECK, 14.dp, dlAcc, sw = 3f) }
                    Text(L(feat), color = dlInk, style = dl(15.5, DLWeight.semibold))
                }
            }
        }

        // ── Plans
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(top = 26.dp).padding(horizontal = 24.dp),
        ) {
            // Each card has weight 1f, so the two split the row evenly. With a 360dp column, 360
            // minus 48dp of padding minus the 12dp gap leaves 300dp, or 150dp per card. Tapping
            // writes the plan key into selectedPlan, which recomposes both cards so one shows the
            // selected border.
            PlanCard(
                modifier = Modifier.weight(1f),
                plan = L("Yearly"),
                price = priceYearly,
                per = perYearly,
                badge = L("Save 50%"),
                selected = selectedPlan.value == "yearly",
            ) { selectedPlan.value = "yearly" }
            // The null badge means PlanCard draws no pill. startTrial only tests for "yearly", so
            // any other key buys the monthly plan.
            PlanCard(
                modifier = Modifier.weight(1f),
                plan = L("Monthly"),
                price = priceMonthly,
                per = L("per month"),
                badge = null,
                selected = selectedPlan.value == "monthly",
            ) { selectedPlan.value = "monthly" }
        }

        // Takes all the height left in the column, which puts the button and footer at the bottom.
        // When the content above already fills the screen, it gets no space.
        Spacer(Modifier.weight(1f))

        // ── CTA + footer
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp).padding(horizontal = 24.dp),
        ) {
            // The onClick always calls startTrial and passes no enabled state. Repeated taps are
            // filtered inside startTrial by the purchasing flag.
            DLButton(L("Start 7-day free trial"), variant = DLButtonVariant.INK) {
                startTrial(ctx, scope, purchasing, app, store, selectedPlan)
            }
            // Cancel anytime · Restore purchase
            val mut = dlMut
            // The whole line, including "Cancel anytime", is one click target that runs restore.
            // indication = null means no ripple appears on tap.
            Text(
                L("Cancel anytime · Restore purchase"),
                color = mut,
                style = dl(12.5, DLWeight.medium),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { restore(scope, store, app) },
            )
            // Legal disclosure
            Text(
                disclosure,
                color = mut.copy(alpha = 0.85f),
                style = dl(10.5, DLWeight.medium),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            )
            // Terms · Privacy
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                Text(L("Terms of Use"), color = mut.copy(alpha = 0.8f), style = dl(11.5, DLWeight.medium))
                Text(L("Privacy Policy"), color = mut.copy(alpha = 0.8f), style = dl(11.5, DLWeight.medium))
            }
        }
    }
}
}

/**
 * One plan card on the card colour: selected = 2.5dp ink border, unselected =
 * 1.5dp dlLine border. An optional accent badge sits on the top-leading edge.
 */
@Composable
private fun PlanCard(
    modifier: Modifier = Modifier,
    plan: String,
    price: String,
    per: String,
    badge: String?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // dlPress and clickable share this source, so the presses that clickable records are the ones
    // dlPress observes.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(22.dp)
    // Selection changes both the outline colour and its width: ink at 2.5dp when selected, dlLine
    // at 1.5dp otherwise.
    val stroke = if (selected) dlInk else dlLine
    val strokeW = if (selected) 2.5.dp else 1.5.dp

    // This Box does not clip, so the badge can be drawn partly above the card's top edge.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // background and border use the same 22dp shape as clip. clickable comes before padding,
        // so the whole card, padding included, responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .dlPress(interaction)
                .clip(shape)
                .background(dlCard, shape)
                .border(strokeW, stroke, shape)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .padding(top = 16.dp, bottom = 14.dp)
                .padding(horizontal = 16.dp),
        ) {
            Text(plan, color = dlMut, style = dl(14.0, DLWeight.bold))
            Text(price, color = dlInk, style = dl(24.0, DLWeight.heavy, em = -0.02), modifier = Modifier.padding(top = 4.dp))
            Text(per, color = dlMut, style = dl(12.5, DLWeight.medium), modifier = Modifier.padding(top = 2.dp))
        }
        // A 14dp start inset and an 11dp upward offset make the pill straddle the card's top
        // border. CircleShape on a wide text box gives rounded ends, and the last padding sets its
        // 10dp by 4dp inner spacing.
        if (badge != null) {
            Text(
                badge,
                color = Color.White,
                style = dl(11.5, DLWeight.heavy),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 14.dp)
                    .offset(y = (-11).dp)
                    .clip(CircleShape)
                    .background(dlAcc)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
    }
}

/** Buy the selected plan, then unlock Logic+ on success. */
private fun startTrial(
    ctx: Context,
    scope: CoroutineScope,
    purchasing: MutableState<Boolean>,
    app: AppState,
    store: StoreManager,
    selectedPlan: MutableState<String>,
) {
    // Returns once a running purchase coroutine has set the flag, so taps are ignored until that
    // coroutine clears it.
    if (purchasing.value) return
    // The as? cast yields null for any context that is not a ComponentActivity. In that case the
    // user sees a toast and no purchase starts.
    val activity = ctx as? ComponentActivity
    if (activity == null) {
        app.showToast(L("Store unavailable — run from Xcode"))
        return
    }
    scope.launch {
        // Set inside the coroutine and cleared in finally, so the flag returns to false whether
        // purchase returns, throws or is cancelled.
        purchasing.value = true
        try {
            // selectedPlan is read when the coroutine reaches this line, not at tap time. Only the
            // key "yearly" selects the yearly product.
            val ok = store.purchase(activity, yearly = selectedPlan.value == "yearly")
            // A false result leaves app state unchanged and shows nothing here.
            if (ok) app.subscriptionActivated()
        } finally {
            purchasing.value = false
        }
    }
}

/** Restore existing purchases and re-enable Logic+ when one is found. */
private fun restore(scope: CoroutineScope, store: StoreManager, app: AppState) {
    scope.launch {
        // restore finishes before purchasedPlus is read, so the check sees the state restore left
        // behind. A user who already holds Logic+ gets subscriptionActivated called again.
        store.restore()
        if (store.purchasedPlus) app.subscriptionActivated() else app.showToast(L("Nothing to restore"))
    }
}
