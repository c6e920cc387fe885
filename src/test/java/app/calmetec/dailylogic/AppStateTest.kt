package app.calmetec.dailylogic

import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.model.dlTime
import app.calmetec.dailylogic.support.StoreManager
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The daily puzzle, streaks, play limits and difficulty locks, through AppState as the app builds it. */
@RunWith(RobolectricTestRunner::class)
class AppStateTest {
    @Before
    fun freshPrefs() {
        Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(Prefs, null)
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    private fun daysAgo(n: Int): String =
        DailySeed.key(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time)

    @Test
    fun dailyPuzzleIsTheSameAllDayAndTimesReadAsClockText() {
        val g = DailySeed.dailyGame
        assertEquals(DailySeed.seed(g, Difficulty.EASY), DailySeed.seed(g, Difficulty.EASY))
        assertNotEquals(DailySeed.seed(GameId.SUDOKU, Difficulty.EASY), DailySeed.seed(GameId.BINAIRO, Difficulty.EASY))
        assertEquals(DailySeed.shareGrid(), DailySeed.shareGrid())
        assertEquals(25, DailySeed.shareGrid().size)
        assertEquals(DailySeed.key(Date()), DailySeed.todayKey)
        assertEquals(listOf("0:00", "1:05", "1:02:05"), listOf(0, 65, 3725).map { dlTime(it) })

        // Started at today's seed and difficulty, the daily game is the daily challenge and costs no play.
        val app = AppState(StoreManager())
        val before = app.playsLeft
        app.tapGame(g); app.startSelectedGame()
        assertTrue(app.isDailyChallenge)
        assertEquals(before, app.playsLeft)
    }

    @Test
    fun streakCountsDaysEndingTodayOrYesterdayAndSetsThePlayTier() {
        Prefs.setStringSet("dl.solvedDays", setOf(daysAgo(1), daysAgo(2), daysAgo(3), daysAgo(5)))
        val app = AppState(StoreManager())
        assertEquals(3, app.streak)
        assertEquals(3, app.tierBasePlays)
        app.stats.recordSolve(GameId.SUDOKU, 70, 0, 0, true)
        assertEquals(4, app.streak)
        assertEquals(4, app.stats.bestStreak)

        Prefs.setStringSet("dl.solvedDays", setOf(daysAgo(2), daysAgo(3)))
        assertEquals(0, AppState(StoreManager()).streak)
        Prefs.setInt("dl.bestStreak", 30)
        assertEquals(20, AppState(StoreManager()).tierBasePlays)
    }

    @Test
    fun playsAreSpentAfterTheFreeSampleAndComeBackNextDay() {
        val app = AppState(StoreManager())
        val game = GameId.allCases.first { it != DailySeed.dailyGame }
        val bonus = app.happyHourRemaining
        assertEquals(2 + bonus, app.playsLeft)

        app.tapGame(game); app.startSelectedGame()   // the free Easy sample
        assertEquals(Screen.GAME, app.screen)
        assertEquals(2 + bonus, app.playsLeft)
        repeat(2 + bonus) { app.playAgain() }
        assertEquals(0, app.playsLeft)
        app.playAgain()
        assertEquals(SheetKind.MORE, app.activeSheet)
        app.go(Screen.HOME); app.tapGame(game)
        assertEquals(SheetKind.MORE, app.activeSheet)

        Prefs.setString("dl.lastActiveDay", daysAgo(1))
        app.refreshDay()
        assertEquals(2 + bonus, app.playsLeft)
    }

    @Test
    fun mediumUnlocksAtAFourteenDayStreakAndHardNeedsLogicPlus() {
        val game = GameId.allCases.first { it != DailySeed.dailyGame }
        var app = AppState(StoreManager())
        assertFalse(app.allowsDifficulty(game, Difficulty.MEDIUM))
        assertTrue(app.allowsDifficulty(DailySeed.dailyGame, DailySeed.dailyDifficulty))
        app.lockedDifficultyTapped(Difficulty.HARD)
        assertEquals(Screen.PAYWALL, app.screen)

        Prefs.setInt("dl.bestStreak", 14)
        app = AppState(StoreManager())
        assertTrue(app.allowsDifficulty(game, Difficulty.MEDIUM))
        app.activeGame = game; app.selectedDifficulty = Difficulty.HARD
        app.startSelectedGame()
        assertEquals(Screen.PAYWALL, app.screen)
        assertFalse(app.isPlus)
    }
}
