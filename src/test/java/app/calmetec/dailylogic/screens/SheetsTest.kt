package app.calmetec.dailylogic.screens

import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.Ui
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.DailySeed
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    private fun engineOf(kind: ChallengeKind) =
        generateSequence(1uL) { it + 1uL }.map { ChallengeEngine(it) }.first { it.kind == kind }

    /** Answers every round through the engine's own taps. */
    private fun solve(e: ChallengeEngine) {
        when (e.kind) {
            ChallengeKind.MATH -> e.mathQuestions.forEach { q -> q.answer.toString().forEach { e.mathTap(it.digitToInt()) } }
            ChallengeKind.BIGGEST -> repeat(e.biggestRounds.size) { e.biggestPick(e.biggestCurrent!!.max()) }
            ChallengeKind.MEMORY -> { e.memoryAcceptingInput = true; e.memorySeq.forEach { e.memoryTap(it) } }
        }
    }

    @Test fun moreSheetOpensWithNoPlaysLeftAndShareGivesAPlay() {
        val c = Ui.start(onboarded = true)
        val app = Ui.app(c)
        // Spend every play (Happy Hour's too) and every free sample.
        app.extraUsedToday = app.tierBasePlays; app.happyHourUsed = 2
        app.sampledGames = GameId.allCases.map { it.raw }.toSet()
        val game = GameId.allCases.first { it != DailySeed.dailyGame }
        assertEquals(0, app.playsLeft)
        app.tapGame(game); Ui.idle()
        assertEquals(SheetKind.MORE, app.activeSheet)
        assertTrue(Ui.has("Get more puzzles"))
        Ui.click("Play")
        assertEquals(SheetKind.CHALLENGE, app.activeSheet)
        assertTrue(Ui.has("Short on games?"))
        app.tapGame(game); Ui.idle()
        Ui.click("Share")
        assertEquals(1, app.playsLeft)
        assertEquals(1, app.stats.shareCount)
    }

    @Test fun wonChallengeGivesAPlay() {
        val app = Ui.app(Ui.start(onboarded = true))
        val before = app.playsLeft
        ChallengeKind.entries.forEach { kind ->
            val e = engineOf(kind)
            solve(e)
            assertTrue("$kind won", e.won)
            runBlocking { ChallengeWonCollector(app).emit(e.won) }
        }
        assertEquals(before + 3, app.playsLeft)
    }

    @Test fun challengeRulesTimeoutAndWrongAnswers() {
        // Time out: failed at zero, and no tap counts afterwards.
        val m = engineOf(ChallengeKind.MATH)
        m.tick(19.95); assertFalse(m.failed)
        m.tick(0.1); assertTrue(m.failed); assertEquals(0.0, m.timeLeft, 0.0)
        m.mathTap(m.mathCurrent!!.answer % 10); assertEquals("", m.mathInput)
        // A wrong full-length math entry is cleared and the question stays.
        val m2 = engineOf(ChallengeKind.MATH)
        val q = m2.mathCurrent!!
        q.answer.toString().forEach { m2.mathTap((it.digitToInt() + 1) % 10) }
        assertEquals(0, m2.mathIndex); assertEquals("", m2.mathInput); assertFalse(m2.failed)
        // A wrong biggest pick does not advance.
        val b = engineOf(ChallengeKind.BIGGEST)
        b.biggestPick(b.biggestCurrent!!.min()); assertEquals(0, b.biggestIndex)
        // Memory: taps before the playback ends are ignored; a wrong tap fails the challenge.
        val mem = engineOf(ChallengeKind.MEMORY)
        mem.memoryTap(mem.memorySeq[0]); assertTrue(mem.memoryInput.isEmpty())
        mem.memoryAcceptingInput = true
        mem.memoryTap((mem.memorySeq[0] + 1) % 4); assertTrue(mem.failed)
    }

    @Test fun statsSheetShowsARecordedSolve() {
        val app = Ui.app(Ui.start(onboarded = true))
        app.stats.recordSolve(GameId.SUDOKU, 65, 1, 0, false)
        app.activeSheet = SheetKind.STATS; Ui.idle()
        assertTrue(Ui.has(DLLoc.statsHeroSub(1)))
        assertTrue(Ui.has(DLLoc.gameRowDetail(1, 1, 0)))
        assertTrue(Ui.has("1:05"))
    }
}
