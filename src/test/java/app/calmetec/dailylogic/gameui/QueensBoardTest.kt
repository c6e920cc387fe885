/*
 * Renders QueensBoard and QueensControls for a hand-built engine in a bare ComponentActivity. It
 * then checks that a real touch on a cell places the mark of the picked tool, and that switching
 * the tool through its OnClick changes the mark the next touch places.
 */
package app.calmetec.dailylogic.gameui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.unit.dp
import app.calmetec.dailylogic.Ui
import app.calmetec.dailylogic.games.QueensEngine
import app.calmetec.dailylogic.model.Difficulty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueensBoardTest {
    /**
     * Depth-first, each node before its children, as in Ui.
     */
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    @Test
    fun tapsOnTheBoardPlaceThePickedToolsMark() {
        val engine = QueensEngine(0uL, Difficulty.EASY)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Column { QueensBoard(engine, 280.dp); QueensControls(engine) } }
        Ui.idle()
        val root = Ui.roots().single()
        val taps = nodes(root.semanticsOwner.unmergedRootSemanticsNode).filter { SemanticsActions.OnClick in it.config }
        // Every cell but the givens takes taps, row by row, then the two tool keys.
        assertEquals(49 - engine.givens.size + 2, taps.size)
        // The first non-given cell in row order, which should be the cell behind the first
        // clickable node.
        val (r, c) = (0 until 49).map { it / 7 to it % 7 }.first { !engine.isGiven(it.first, it.second) }
        val at = taps.first().boundsInRoot.center
        Ui.touch(root.view, at.x, at.y)
        assertEquals(QueensEngine.Mark.QUEEN, engine.marks[r][c])
        // The last clickable node is the second tool key, and invoking it picks CROSS.
        taps.last().config[SemanticsActions.OnClick].action!!.invoke(); Ui.idle()
        assertEquals(QueensEngine.Tool.CROSS, engine.tool)
        // The same spot again, now with the cross tool.
        Ui.touch(root.view, at.x, at.y)
        assertEquals(QueensEngine.Mark.CROSS, engine.marks[r][c])
    }
}
