/*
 * Runs MainActivity under Robolectric and mirrors it in a Swing window for hands-on use. The Swing
 * event thread only queues touches and typed characters and paints a BufferedImage. The test
 * thread drives everything else in one loop: it drains both queues into the top attached window
 * view, advances the paused main looper by the wall time elapsed, draws every attached window into
 * an Android bitmap, and copies those pixels into the shared image under its lock. The loop stops
 * when the window is closed or the optional seconds property runs out.
 */
package app.calmetec.dailylogic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.MotionEvent
import android.view.WindowManagerGlobal
import android.view.KeyEvent as AndroidKeyEvent
import app.calmetec.dailylogic.stubs.SocialStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * Starts the app in its host: the real MainActivity under Robolectric, shown in a desktop window.
 * Mouse presses, drags and releases reach the app as touches, typed keys as key events; the looper
 * runs in real time.
 * Not picked up by the plain test run: `xvfb-run -a mvn -B test -Dtest=Launcher [-Dseconds=N]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class Launcher {
    /**
     * One mouse event captured on the Swing thread and kept until the test thread turns it into a
     * MotionEvent; action holds a MotionEvent ACTION_ constant.
     */
    private class Touch(val action: Int, val x: Float, val y: Float)

    @Test
    fun run() {
        /**
         * AWT reads this property when it first decides whether a display exists, so it must be
         * set before any Swing window is built; otherwise JFrame refuses to open.
         */
        System.setProperty("java.awt.headless", "false")
        SocialStandIn.start()
        /**
         * setup() takes the activity through create, start, resume and visible, so the decor view
         * has a measured size by the next lines.
         */
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        val decor = controller.get().window.decorView
        /**
         * createBitmap rejects a zero size, so an unlaid decor still gives a 1×1 frame; the size
         * stays fixed for the whole session.
         */
        val w = decor.width.coerceAtLeast(1); val h = decor.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val pixels = IntArray(w * h)
        /**
         * Filled by the listeners on the Swing event thread and drained by the test thread, hence
         * a concurrent queue.
         */
        val touches = ConcurrentLinkedQueue<Touch>()
        val open = AtomicBoolean(true)

        val panel = object : JPanel() {
            // Shares the lock with the pixel copy below, so the panel never paints a half-written
            // frame.
            override fun paintComponent(g: Graphics) { synchronized(image) { g.drawImage(image, 0, 0, null) } }
        }
        panel.preferredSize = Dimension(w, h)
        val mouse = object : MouseAdapter() {
            // Panel coordinates go to the app unscaled, because the panel's preferred size equals
            // the decor's size.
            override fun mousePressed(e: MouseEvent) { touches += Touch(MotionEvent.ACTION_DOWN, e.x.toFloat(), e.y.toFloat()) }
            override fun mouseDragged(e: MouseEvent) { touches += Touch(MotionEvent.ACTION_MOVE, e.x.toFloat(), e.y.toFloat()) }
            override fun mouseReleased(e: MouseEvent) { touches += Touch(MotionEvent.ACTION_UP, e.x.toFloat(), e.y.toFloat()) }
        }
        /**
         * Presses and releases come through MouseListener, drags only through MouseMotionListener,
         * so both registrations are needed.
         */
        panel.addMouseListener(mouse); panel.addMouseMotionListener(mouse)
        val typed = ConcurrentLinkedQueue<Char>()
        panel.isFocusable = true
        /**
         * keyTyped yields the character already mapped by the keyboard layout, and backspace
         * arrives as '\b'.
         */
        panel.addKeyListener(object : KeyAdapter() { override fun keyTyped(e: KeyEvent) { typed += e.keyChar } })
        val frame = JFrame("Daily Logic")
        /**
         * Swing components are built on the event thread, and invokeAndWait blocks until the
         * window is shown and focused.
         */
        SwingUtilities.invokeAndWait {
            frame.contentPane.add(panel); frame.pack(); frame.isVisible = true; panel.requestFocusInWindow()
            frame.addWindowListener(object : WindowAdapter() { override fun windowClosing(e: WindowEvent) { open.set(false) } })
        }

        val seconds = System.getProperty("seconds")?.toLongOrNull()
        /**
         * A missing or non-numeric seconds value leaves no deadline; for example, -Dseconds=10
         * stops the loop 10000 ms from now.
         */
        val end = if (seconds != null) System.currentTimeMillis() + seconds * 1000 else Long.MAX_VALUE
        var last = System.currentTimeMillis()
        /**
         * Kept across passes, so MOVE and UP events carry the down time of the gesture they belong
         * to.
         */
        var downTime = 0L
        while (open.get() && System.currentTimeMillis() < end) {
            // Taken once per pass: the last attached window view in the list, so a dialog added
            // later gets the input; if it is null, the input is dropped.
            val top = WindowManagerGlobal.getInstance().windowViews.lastOrNull { it.isAttachedToWindow }
            while (true) {
                val t = touches.poll() ?: break
                val now = SystemClock.uptimeMillis()
                if (t.action == MotionEvent.ACTION_DOWN) downTime = now
                val e = MotionEvent.obtain(downTime, now, t.action, t.x, t.y, 0)
                top?.dispatchTouchEvent(e); e.recycle()
            }
            while (true) {
                val c = typed.poll() ?: break
                // '\b' becomes a DEL press and release. Any other character goes through the
                // virtual keyboard map's event sequence, which is null for a character it cannot
                // type; orEmpty then drops it.
                val events = if (c == '\b') listOf(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, AndroidKeyEvent.KEYCODE_DEL),
                    AndroidKeyEvent(AndroidKeyEvent.ACTION_UP, AndroidKeyEvent.KEYCODE_DEL))
                else KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))?.toList().orEmpty()
                events.forEach { top?.dispatchKeyEvent(it) }
            }
            val now = System.currentTimeMillis()
            // Advances the paused looper's clock by exactly the wall time since the last pass, for
            // example 30 ms of sleep plus 12 ms of work gives 42 ms. This runs every message due
            // in that span, so delays and animations keep real speed.
            looper.idleFor(Duration.ofMillis(now - last)); last = now
            val canvas = Canvas(bitmap)
            // Clears the previous frame, since the windows need not cover the whole bitmap.
            canvas.drawColor(android.graphics.Color.BLACK)
            WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow }.forEach { it.draw(canvas) }
            // Android's ARGB ints match TYPE_INT_ARGB, so the row-major copy with stride w needs
            // no conversion.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            synchronized(image) { image.setRGB(0, 0, w, h, pixels, 0, w) }
            panel.repaint()
            // Caps the loop at roughly 33 passes a second.
            Thread.sleep(30)
        }
        SwingUtilities.invokeAndWait { frame.dispose() }
    }
}
