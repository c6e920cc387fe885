package app.calmetec.dailylogic

import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.stubs.SocialStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Test driver: MainActivity as the app builds it under Robolectric, the texts of every window's
 * Compose semantics, and clicks by text (no ui-test-junit4 is served here).
 */
object Ui {
    /** The social back end's stand-in that the app talks to. */
    val standIn: SocialStandIn by lazy { SocialStandIn.start() }

    /**
     * Compose's UI dispatchers outlive a test, and Robolectric drops the looper's messages between
     * tests: a dispatch or frame that was pending then stays "scheduled" for good. Clear those marks.
     */
    private fun unstick(d: AndroidUiDispatcher) {
        // Private fields, read by name through reflection; a renamed field makes getDeclaredField
        // throw.
        for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(d, false)
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(d.choreographer, false)
        // With the flags cleared, an empty dispatch schedules a fresh run on the current looper.
        d.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** Starts MainActivity on fresh preferences (Prefs is a process-wide singleton). */
    fun start(onboarded: Boolean = false): ActivityController<MainActivity> {
        // Both dispatchers are reset, since Compose may use either one.
        for (ui in listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread))
            unstick(ui[ContinuationInterceptor] as AndroidUiDispatcher)
        System.setProperty("dailylogic.socialBaseUrl", standIn.baseUrl)
        // Dropping the cached handle makes the next Prefs.init bind anew, so no earlier test's
        // values are carried over.
        Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(Prefs, null)
        if (onboarded) {
            Prefs.init(org.robolectric.RuntimeEnvironment.getApplication())
            // Written before the activity is built, so it starts past onboarding.
            Prefs.setBool("dl.hasOnboarded", true)
        }
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return c
    }

    /** The app's state, as MainActivity holds it. */
    fun app(c: ActivityController<MainActivity>): AppState =
        MainActivity::class.java.getDeclaredField("app").apply { isAccessible = true }.get(c.get()) as AppState

    /**
     * State written from the test thread is applied first: Compose's own apply loop runs on the
     * main looper and may have lost its turn when an earlier test's looper was reset.
     */
    fun idle() { Snapshot.sendApplyNotifications(); shadowOf(Looper.getMainLooper()).idle() }
    fun idleFor(ms: Long) { Snapshot.sendApplyNotifications(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }

    /**
     * Walks the whole view tree, so Compose roots nested inside other views are found too.
     */
    private fun composeRoots(v: View, out: MutableList<ViewRootForTest>) {
        if (v is ViewRootForTest) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoots(v.getChildAt(i), out)
    }

    fun roots(): List<ViewRootForTest> {
        val out = mutableListOf<ViewRootForTest>()
        // Detached window views, such as a dismissed dialog's, are skipped.
        WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow }.forEach { composeRoots(it, out) }
        return out
    }

    /**
     * Pre-order: a parent comes before its children, so the last match in the list is the
     * latest-composed or deepest one.
     */
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    /**
     * Text and EditableText are joined with a space, so a field matches on its label or on its
     * value.
     */
    private fun textOf(n: SemanticsNode): String =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)))
            .joinToString(" ") { (it as AnnotatedString).text }

    private fun all(): List<Pair<ViewRootForTest, SemanticsNode>> =
        roots().flatMap { r -> nodes(r.semanticsOwner.unmergedRootSemanticsNode).map { r to it } }

    /** Every text shown, in all windows (sheets and dialogs are windows of their own). */
    fun texts(): List<String> = all().map { textOf(it.second) }.filter { it.isNotEmpty() }

    /**
     * A substring match, so "Hint" also matches longer texts that contain it.
     */
    fun has(text: String): Boolean = texts().any { it.contains(text) }

    /**
     * Clicks the last-composed node whose text contains [text]: its own or its nearest ancestor's
     * OnClick, else a touch at its centre (for pointerInput tap handlers).
     */
    fun click(text: String) {
        // The last match is taken: in pre-order that is usually the innermost or top-window node.
        val (root, node) = all().lastOrNull { textOf(it.second).contains(text) }
            ?: error("no \"$text\" in ${texts()}")
        var n: SemanticsNode? = node
        while (n != null) {
            val action = n.config.getOrNull(SemanticsActions.OnClick)?.action
            // Idles after the action, so state it changed is composed before the next lookup.
            if (action != null) { action(); idle(); return }
            n = n.parent
        }
        // Lays out first, so the bounds read next are current and not those of the last frame.
        root.measureAndLayoutForTest()
        val b = node.boundsInRoot
        touch(root.view, b.center.x, b.center.y)
    }

    /** A finger's tap at the centre of the first-composed node whose text contains [text], as drawn. */
    fun tap(text: String) {
        // Unlike click, this takes the first match and always goes through pointer input.
        val (root, node) = all().firstOrNull { textOf(it.second).contains(text) } ?: error("no \"$text\" in ${texts()}")
        root.measureAndLayoutForTest()
        touch(root.view, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
    }

    /** A DOWN then UP at (x, y) of a Compose root view. */
    fun touch(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The UP comes 50 ms after the DOWN: a short press rather than a long one.
            val e = MotionEvent.obtain(t, t + if (a == MotionEvent.ACTION_UP) 50 else 0, a, x, y, 0)
            view.dispatchTouchEvent(e); e.recycle()
            // Idling between DOWN and UP lets the press be handled before the release.
            idle()
        }
    }

    /** Types into the first text field whose text or label contains [field] (or the first field). */
    fun type(value: String, field: String = "") {
        // first() throws if no field matches. The empty default matches any field, so the first
        // field is used.
        val (_, node) = all().first {
            it.second.config.getOrNull(SemanticsActions.SetText) != null && textOf(it.second).contains(field)
        }
        // SetText replaces the whole value rather than appending to it.
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value)); idle()
    }
}
