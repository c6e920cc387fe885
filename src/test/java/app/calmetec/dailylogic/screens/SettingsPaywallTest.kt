package app.calmetec.dailylogic.screens

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.MainActivity
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.Ui
import app.calmetec.dailylogic.design.DLIcon
import app.calmetec.dailylogic.design.DLIconName
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Intro replay, settings, the paywall (unpaid) and the win screen, through the app as MainActivity builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SettingsPaywallTest {
    private fun until(what: String, cond: () -> Boolean) {
        repeat(400) { if (cond()) return; Ui.idleFor(50); Thread.sleep(5) }
        error("no $what in ${Ui.texts()}")
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    private fun textOf(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** Clicks the smallest clickable at [fromEnd] dp from the right edge of [label]'s row (its controls have no text). */
    private fun clickRow(label: String, fromEnd: Int) {
        val root = Ui.roots().last { r -> nodes(r.semanticsOwner.unmergedRootSemanticsNode).any { textOf(it) == label } }
        root.measureAndLayoutForTest()
        val all = nodes(root.semanticsOwner.unmergedRootSemanticsNode)
        val box = { n: SemanticsNode -> Rect(n.positionInRoot, n.size.toSize()) }
        val at = Offset(root.view.width - fromEnd * root.view.resources.displayMetrics.density, box(all.last { textOf(it) == label }).center.y)
        all.filter { it.config.getOrNull(SemanticsActions.OnClick) != null && box(it).contains(at) }
            .minBy { it.size.width }.config[SemanticsActions.OnClick].action!!()
        Ui.idle()
    }

    private fun settings(app: AppState) { app.activeSheet = SheetKind.SETTINGS; Ui.idleFor(500) }

    @Test
    fun introReplayedFromSettingsAndCompletedToHome() {
        val app = Ui.app(Ui.start(onboarded = true))
        settings(app)
        Ui.click("Replay"); Ui.idleFor(1000)
        assertEquals(Screen.ONBOARDING, app.screen)
        assertFalse(Prefs.getBool("dl.hasOnboarded"))
        Ui.click("Continue"); Ui.click("Continue"); Ui.click("Start solving"); Ui.idleFor(1000)
        assertEquals(Screen.HOME, app.screen)
        assertTrue(Prefs.getBool("dl.hasOnboarded"))
    }

    @Test
    fun settingsPersistEachChoiceAndRestoreFindsNothing() {
        val app = Ui.app(Ui.start(onboarded = true))
        settings(app)
        clickRow("Restore purchases", 50)
        until("the restore answer") { Ui.has("Nothing to restore") }
        assertFalse(app.isPlus)

        clickRow("System", 42)  // the dark end of the theme switch
        clickRow("A", 50)       // the largest text size
        listOf("Bold text", "Haptic feedback", "Sound effects").forEach { clickRow(it, 50) }
        assertEquals("dark", Prefs.getString("dl.theme"))
        assertEquals(1.3, Prefs.getDouble("dl.textScale"), 0.0)
        assertEquals(listOf(true, false, true), listOf("dl.boldText", "dl.hapticsOn", "dl.soundOn").map { Prefs.getBool(it) })

        Ui.click("FR")
        until("French texts") { Ui.has("Réglages") && Ui.has("Tous les jeux") }
        assertEquals("fr", Prefs.getString("dl.lang"))

        // Started again on the same preferences, the app keeps the chosen text size.
        assertEquals(1.3, Ui.app(Robolectric.buildActivity(MainActivity::class.java).setup()).uiTextScale, 0.0)
    }

    /** The dark theme's moon, drawn: the second oval cuts the first and is not painted on its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeMoonIsACleanCrescent() {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        a.setContent { DLIcon(DLIconName.MOON, 24.dp, androidx.compose.ui.graphics.Color.Black) }
        Ui.idle()
        val v = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        val unit = v.width / 24f
        val alpha = { x: Float, y: Float -> Color.alpha(bmp.getPixel((x * unit).toInt(), (y * unit).toInt())) }
        assertTrue(alpha(6.5f, 14.5f) > 200)    // the crescent, inside the first oval only
        assertEquals(0, alpha(22.5f, 6.5f))     // inside the second oval only
        assertEquals(0, alpha(12f, 10f))        // inside both
    }

    @Test
    fun paywallShowsPlansAndPurchaseAndRestoreStayUnpaid() {
        val app = Ui.app(Ui.start(onboarded = true))
        Ui.click("Unlimited puzzles"); Ui.idleFor(1000)
        assertEquals(Screen.PAYWALL, app.screen)
        listOf("Yearly", "$29.99", DLLoc.yearlyPerFallback, "Monthly", "$4.99", "per month").forEach { assertTrue(it, Ui.has(it)) }
        Ui.click("Start 7-day free trial"); Ui.idleFor(1000)
        assertEquals(Screen.PAYWALL, app.screen)
        Ui.click("Restore purchase")
        until("the restore answer") { Ui.has("Nothing to restore") }
        assertFalse(app.isPlus)
    }

    @Test
    fun winScreenSharesForAPlayPlaysAgainAndGoesHome() {
        val c = Ui.start(onboarded = true)
        val app = Ui.app(c)
        app.activeGame = GameId.SUDOKU
        app.recordSolve(42, false, 0); Ui.idleFor(1000)
        assertTrue(Ui.has("Solved!") && Ui.has("0:42"))
        val plays = app.playsLeft

        // Without Logic+ the share button opens the More sheet, whose Share hands the result to the system.
        Ui.click("Share · unlock +1 puzzle"); Ui.idleFor(500)
        Ui.click("Share"); Ui.idleFor(500)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(c.get()).nextStartedActivity.action)
        assertEquals(plays + 1, app.playsLeft)

        val seed = app.activeSeed
        Ui.click("Play again"); Ui.idleFor(1000)
        assertEquals(Screen.GAME, app.screen)
        assertEquals(plays, app.playsLeft)
        assertNotEquals(seed, app.activeSeed)

        app.recordSolve(50, false, 0); Ui.idleFor(1000)
        Ui.click("Back home"); Ui.idleFor(1000)
        assertEquals(Screen.HOME, app.screen)
    }
}
