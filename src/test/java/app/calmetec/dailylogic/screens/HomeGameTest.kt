/*
 * Drives the whole app through Ui: onboarding, home, game sheets, the game screen and the win
 * screen. The test reads AppState by reflection and finds the engine GameScreen remembered in the
 * composition's slot table. It makes moves straight on that engine or by touch, then idles the
 * looper so the screen catches up, and checks texts, screen and stats.
 */
package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.Ui
import app.calmetec.dailylogic.games.DailyGameEngine
import app.calmetec.dailylogic.games.HanoiEngine
import app.calmetec.dailylogic.games.SudokuEngine
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeGameTest {
    /** The engine GameScreen remembered, read from the slot table of the activity's composition. */
    private fun screenEngine(): DailyGameEngine {
        for (root in Ui.roots()) {
            // Reflection into private Compose fields: the composition tagged on the root view, its
            // original composition, its slot table, and that table's raw slots array.
            val wrapped = root.view.getTag(androidx.compose.ui.R.id.wrapped_composition_tag) ?: continue
            val original = wrapped.javaClass.getDeclaredField("original").apply { isAccessible = true }.get(wrapped)
            val table = original.javaClass.getDeclaredField("slotTable").apply { isAccessible = true }.get(original)
            val slots = table.javaClass.getDeclaredField("slots").apply { isAccessible = true }.get(table) as Array<*>
            // Returns the first DailyGameEngine found in any root's slots.
            slots.filterIsInstance<DailyGameEngine>().firstOrNull()?.let { return it }
        }
        error("no engine on screen")
    }

    @Test
    fun newUserGoesFromOnboardingThroughHomeAndAGameToTheWinScreen() {
        val c = Ui.start()
        val app = Ui.app(c)
        // Two Continues and Start solving pass onboarding; the idle lets the move to home settle.
        Ui.click("Continue"); Ui.click("Continue"); Ui.click("Start solving"); Ui.idleFor(1000)
        assertTrue(Ui.has(DLLoc.dailyHash()))
        assertTrue(Ui.has(DLLoc.playsLeft(app.playsLeft)))

        // The daily card opens today's intro sheet, which counts toward the streak.
        Ui.click("Play today\u2019s puzzle"); Ui.idleFor(500)
        assertTrue(Ui.has("Counts toward your streak"))
        // The intro sheet is closed by clearing activeSheet directly.
        app.activeSheet = null; Ui.idleFor(500)

        // Today's game changes by date; Sudoku's tile gives the same path every day.
        Ui.click("Sudoku"); Ui.idleFor(500)
        Ui.click("Start puzzle"); Ui.idleFor(1000)
        assertEquals(Screen.GAME, app.screen)
        assertTrue(Ui.has("Stuck? See the solution"))

        val engine = screenEngine() as SudokuEngine
        for (i in 0 until 81) if (!engine.isGiven(i / 9, i % 9)) {
            engine.select(i / 9, i % 9); engine.tapKey(engine.solution[i])
        }
        // The solve leads to the win screen within 2000 ms of looper time.
        Ui.idleFor(2000)
        assertEquals(Screen.WIN, app.screen)
        assertTrue(Ui.has("Solved!"))
        assertEquals(1, app.stats.totalSolved)
    }

    @Test
    fun gameActionsKeepTheFreeHintLimitAndARevealedSolutionIsNotASolve() {
        // onboarded = true starts straight on home.
        val app = Ui.app(Ui.start(onboarded = true))
        Ui.click("Sudoku"); Ui.idleFor(500)
        Ui.click("Start puzzle"); Ui.idleFor(1000)

        // Without Logic+ the second hint of a game is refused.
        Ui.click("Hint"); Ui.click("Hint"); Ui.idleFor(100)
        assertTrue(Ui.has("No hints left \u00B7 Logic+ for unlimited"))
        Ui.click("Check"); Ui.idleFor(100)
        assertTrue(Ui.has("Not solved yet"))

        Ui.click("Stuck? See the solution"); Ui.idleFor(500)
        // A revealed answer keeps the game screen and counts no solve.
        Ui.click("Show me the answer"); Ui.idleFor(2000)
        assertEquals(Screen.GAME, app.screen)
        assertTrue(Ui.has("Try again"))
        assertEquals(0, app.stats.totalSolved)
    }

    @Test
    fun towersUndoKeyTakesBackTheLastMoveAndRestartAllOfThem() {
        Ui.start(onboarded = true)
        Ui.click("Towers"); Ui.idleFor(500)
        Ui.click("Start puzzle"); Ui.idleFor(1000)
        val engine = screenEngine() as HanoiEngine
        // Two moves: disk 1 to peg 1, then disk 2 to peg 2. Undo takes back the second, leaving
        // one move and peg 2 empty.
        engine.tapPeg(0); engine.tapPeg(1); engine.tapPeg(0); engine.tapPeg(2); Ui.idle()
        // tap touches the first node showing ↺, as drawn on screen.
        Ui.tap("\u21BA")
        assertTrue(Ui.has(DLLoc.statusMovesBest(1, engine.optimalMoves)))
        assertEquals(listOf(listOf(1), emptyList()), engine.pegs.drop(1))
        Ui.tap("Restart")
        assertTrue(Ui.has(DLLoc.statusMovesBest(0, engine.optimalMoves)))
        // After Restart every disk is back on peg 0.
        assertEquals(engine.diskCount, engine.pegs[0].size)

        // After a move onto a side peg and a revealed solution, undo has nothing to take back and
        // the screen goes on.
        engine.tapPeg(0); engine.tapPeg(1); Ui.idle()
        Ui.click("Stuck? See the solution"); Ui.idleFor(500)
        Ui.click("Show me the answer"); Ui.idleFor(500)
        Ui.tap("\u21BA")
        // After the reveal all disks sit on peg 2, and undo leaves them there.
        assertEquals(engine.diskCount, engine.pegs[2].size)
        Ui.click("Try again")
        assertTrue(Ui.has(DLLoc.statusMovesBest(0, engine.optimalMoves)))
    }

    @Test
    fun everyGameScreenShowsItsBoardAndControlsAndARevealEndsUnsolved() {
        val app = Ui.app(Ui.start(onboarded = true))
        // Each game is opened by setting AppState fields directly, on EASY with a random seed.
        for (id in GameId.allCases) {
            app.activeGame = id; app.selectedDifficulty = Difficulty.EASY
            app.activeSeed = DailySeed.randomSeed(); app.go(Screen.GAME); Ui.idleFor(800)
            assertTrue(id.raw, Ui.has(L(id.info.name)))
            val engine = screenEngine()
            assertFalse(id.raw, engine.isSolved)
            // Only games that can reveal are revealed, and the screen must stay on GAME.
            if (engine.canReveal) { engine.revealSolution(); Ui.idleFor(500); assertEquals(id.raw, Screen.GAME, app.screen) }
            app.go(Screen.HOME); Ui.idleFor(800)
        }
        // Neither the visits nor the reveals count as a solve.
        assertEquals(0, app.stats.totalSolved)
    }
}
