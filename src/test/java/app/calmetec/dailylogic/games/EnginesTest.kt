/*
 * Plays each puzzle engine built by makeEngine to a solve through its public moves, checking along
 * the way how wrong moves, hints, resets and reveals change its state. The grid puzzles run under
 * plain JUnit. The engines that reach Android run under Robolectric, and their timed steps move on
 * by idling the main looper. Many tests build a second engine from the same id, difficulty and
 * seed, reveal its solution and replay it into the first. That works only because the same seed
 * gives the same puzzle, which sameSeedSamePuzzleOtherSeedAnother checks.
 */
package app.calmetec.dailylogic.games

import android.os.Looper
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A seed with the top bit set: it only stays whole if the ULong reaches SplitMix64 unchanged. */
private const val SEED = 0xD1B54A32D192ED03uL

/**
 * The cast to T is unchecked and erased; a game id paired with the wrong engine type throws
 * ClassCastException where the caller first uses the typed result.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : DailyGameEngine> make(id: GameId, d: Difficulty = Difficulty.EASY, seed: ULong = SEED): T =
    makeEngine(id, d, seed) as T

/** The grid puzzles, which touch no Android API: played to a solve as the game screen builds them. */
class EnginesTest {

    @Test fun sudokuSolvesByEnteringTheSolution() {
        val e = make<SudokuEngine>(GameId.SUDOKU)
        // Flat index i is row i / 9, column i % 9; for example, 40 is the centre cell (4, 4).
        // solution is read in the same row-major order.
        for (i in 0 until 81) if (!e.isGiven(i / 9, i % 9)) { e.select(i / 9, i % 9); e.tapKey(e.solution[i]) }
        assertTrue(e.isSolved); assertFalse(e.usedHint)
        // A wrong digit unsolves; tapping the same digit again clears the cell.
        val i = (0 until 81).first { !e.isGiven(it / 9, it % 9) }
        // Always a different digit in 1..9: 9 becomes 1, 4 becomes 5.
        val wrong = e.solution[i] % 9 + 1
        e.select(i / 9, i % 9); e.tapKey(wrong); assertFalse(e.isSolved)
        // A cell value of 0 is an empty cell.
        e.tapKey(wrong); assertEquals(0, e.value(i / 9, i % 9))
    }

    @Test fun binairoSolvesFromTheRevealedTwin() {
        // Same id and seed: revealing the twin gives this puzzle's answers without touching e.
        val e = make<BinairoEngine>(GameId.BINAIRO); val twin = make<BinairoEngine>(GameId.BINAIRO)
        twin.revealSolution()
        for (r in 0 until 6) for (c in 0 until 6) if (!e.isGiven(r, c)) { e.select(r, c); e.tapKey(twin.value(r, c)) }
        assertTrue(e.isSolved)
        // Three equal digits in a line break the rule even with the counts balanced elsewhere.
        val (r, c) = (0 until 36).map { it / 6 to it % 6 }.first { (r, c) -> !e.isGiven(r, c) }
        // 1 − v swaps 0 and 1, so the cell gets the digit its solution does not have.
        e.select(r, c); e.tapKey(1 - twin.value(r, c)!!); assertFalse(e.isSolved)
    }

    @Test fun nonogramSolvesByFillingThePicture() {
        val e = make<NonogramEngine>(GameId.NONOGRAM, Difficulty.MEDIUM)
        val twin = make<NonogramEngine>(GameId.NONOGRAM, Difficulty.MEDIUM)
        // Equal clues before any reveal show that the two engines hold the same picture.
        assertEquals(twin.rowClues, e.rowClues); assertEquals(twin.colClues, e.colClues)
        twin.revealSolution()
        val filled = NonogramEngine.CellMark.FILLED
        // Crosses go in before the fills, so every tap lands before the solve; the test shows that
        // taps made after the solve are ignored.
        e.pickMode(NonogramEngine.Mode.MARK)
        for (r in 0 until 8) for (c in 0 until 8) if (twin.cells[r][c] != filled) e.tap(r, c)
        e.pickMode(NonogramEngine.Mode.FILL)
        for (r in 0 until 8) for (c in 0 until 8) if (twin.cells[r][c] == filled) e.tap(r, c)
        assertTrue(e.isSolved); assertFalse(e.usedHint)
        val done = e.cells; e.tap(0, 0); assertEquals(done, e.cells) // taps are ignored once solved
    }

    @Test fun nonogramMarksAndHints() {
        val e = make<NonogramEngine>(GameId.NONOGRAM)
        val twin = make<NonogramEngine>(GameId.NONOGRAM).apply { revealSolution() }
        // The first cell that stays empty in the solution, so a fill there is a wrong fill.
        val (r, c) = (0 until 64).map { it / 8 to it % 8 }.first { (r, c) -> twin.cells[r][c] != NonogramEngine.CellMark.FILLED }
        // FILL toggles a fill; MARK turns it into a cross; a tap with the same mark clears it.
        e.tap(r, c); assertEquals(NonogramEngine.CellMark.FILLED, e.cells[r][c])
        e.pickMode(NonogramEngine.Mode.MARK); e.tap(r, c); assertEquals(NonogramEngine.CellMark.CROSSED, e.cells[r][c])
        e.tap(r, c); assertEquals(NonogramEngine.CellMark.EMPTY, e.cells[r][c])
        // The first hint crosses a wrong fill; the following ones fill the picture to a solve.
        e.pickMode(NonogramEngine.Mode.FILL); e.tap(r, c); e.hint()
        // The wrong fill is the first thing the hint settles, and one hint is enough to set
        // usedHint.
        assertEquals(NonogramEngine.CellMark.CROSSED, e.cells[r][c]); assertTrue(e.usedHint)
        // One call per cell of the 8×8 board gives the hints room to finish the picture.
        repeat(64) { e.hint() }
        assertTrue(e.isSolved)
        // reset clears the marks, the solve and the hint flag alike.
        e.reset()
        assertFalse(e.isSolved || e.usedHint); assertTrue(e.cells.flatten().all { it == NonogramEngine.CellMark.EMPTY })
    }

    @Test fun queensSolvesByPlacingTheRevealedQueens() {
        val e = make<QueensEngine>(GameId.QUEENS); val twin = make<QueensEngine>(GameId.QUEENS)
        twin.revealSolution()
        // The first given cell in row-major order; tapping it with the QUEEN tool must leave its
        // queen as it is.
        val given = (0 until 49).first { e.isGiven(it / 7, it % 7) }
        e.tap(given / 7, given % 7); assertEquals(QueensEngine.Mark.QUEEN, e.marks[given / 7][given % 7]) // givens are fixed
        e.pickTool(QueensEngine.Tool.CROSS); e.tap(0, 0); e.tap(0, 0) // a cross on and off again
        e.pickTool(QueensEngine.Tool.QUEEN)
        // Only the twin's queens that are not givens are tapped in, since the givens already hold
        // theirs.
        for (r in 0 until 7) for (c in 0 until 7) if (twin.marks[r][c] == QueensEngine.Mark.QUEEN && !e.isGiven(r, c)) e.tap(r, c)
        assertTrue(e.isSolved)
    }

    @Test fun futoshikiSolvesFromTheRevealedTwin() {
        val e = make<FutoshikiEngine>(GameId.FUTOSHIKI); val twin = make<FutoshikiEngine>(GameId.FUTOSHIKI)
        twin.revealSolution()
        // The board side n comes from the engine rather than a fixed size.
        for (r in 0 until e.n) for (c in 0 until e.n) if (!e.isGiven(r, c)) { e.select(r, c); e.tapKey(twin.value(r, c)) }
        assertTrue(e.isSolved); assertFalse(e.usedHint)
    }

    @Test fun skyscrapersSolvesByEnteringTheSolution() {
        val e = make<SkyscrapersEngine>(GameId.SKYSCRAPERS, Difficulty.MEDIUM)
        // Every one of the n × n cells is selected and set, without an isGiven check.
        for (i in 0 until e.n * e.n) { e.select(i / e.n, i % e.n); e.tapKey(e.solution[i]) }
        assertTrue(e.isSolved)
        e.tapKey(null); assertFalse(e.isSolved) // the eraser empties the selected cell
    }

    /** Each generator and bank must hand out a puzzle whose own solution passes its rules. */
    @Test fun revealedSolutionsPassTheirOwnRules() {
        // The puzzles with a revealable solution checked here; the other GameIds are not in this
        // loop.
        val ids = listOf(GameId.SUDOKU, GameId.BINAIRO, GameId.NONOGRAM, GameId.QUEENS, GameId.FUTOSHIKI,
            GameId.SKYSCRAPERS, GameId.NUMBERLINK)
        // 22 seeds per difficulty: 0 through 19, ULong.MAX_VALUE and SEED. Each failure message
        // names the id, difficulty and seed.
        for (id in ids) for (d in Difficulty.entries) for (seed in (0uL..19uL) + ULong.MAX_VALUE + SEED) {
            val e = makeEngine(id, d, seed)
            assertFalse("$id $d $seed", e.isSolved)
            e.revealSolution()
            // A reveal must both count as solved and set solutionShown.
            assertTrue("$id $d $seed", e.isSolved && e.solutionShown)
            e.reset()
            // reset must clear both flags again.
            assertFalse("$id $d $seed", e.isSolved || e.solutionShown)
        }
    }

    /** Hitori solves against its bank's blacks, so each entry must keep the Hitori rules itself. */
    @Test fun hitoriBankEntriesKeepTheRules() {
        for (d in Difficulty.entries) for (seed in 0uL..19uL) {
            val e = make<HitoriEngine>(GameId.HITORI, d, seed).apply { revealSolution() }
            // playerBlacks holds flat indices r * n + c.
            val n = e.n; val black = e.playerBlacks; val msg = "$d $seed"
            for (i in 0 until n) {
                // The cells of row i and column i that are left white; their clues must have no
                // repeats.
                val row = (0 until n).filter { i * n + it !in black }.map { e.clues[i][it] }
                val col = (0 until n).filter { it * n + i !in black }.map { e.clues[it][i] }
                assertEquals(msg, row.size, row.toSet().size); assertEquals(msg, col.size, col.toSet().size)
            }
            // Checking only the right and lower neighbour of each black finds every adjacent pair
            // once. The b % n test stops the last column from wrapping: with n = 5, cell 4 and
            // cell 5 sit on different rows.
            for (b in black) assertFalse(msg, (b % n < n - 1 && b + 1 in black) || b + n in black)
            val whites = (0 until n * n).filter { it !in black }.toSet()
            // Depth-first walk over white cells from the first white one; whites.first() throws if
            // every cell is black.
            val seen = mutableSetOf(whites.first()); val stack = ArrayDeque(seen)
            while (stack.isNotEmpty()) {
                val i = stack.removeLast()
                // −1 stands for a left or right step across a row edge. It, like i − n below zero
                // or i + n past the board, is never in whites.
                for (j in listOf(i - n, i + n, if (i % n > 0) i - 1 else -1, if (i % n < n - 1) i + 1 else -1))
                    if (j in whites && seen.add(j)) stack.add(j)
            }
            // All whites reached means the white cells form one connected area.
            assertEquals(msg, whites, seen)
        }
    }

    @Test fun sameSeedSamePuzzleOtherSeedAnother() {
        val a = make<SudokuEngine>(GameId.SUDOKU); val b = make<SudokuEngine>(GameId.SUDOKU)
        assertEquals(a.givens, b.givens)
        // SEED + 1uL is a neighbouring seed, and its givens must differ.
        assertNotEquals(a.givens, make<SudokuEngine>(GameId.SUDOKU, seed = SEED + 1uL).givens)
        val n = make<NonogramEngine>(GameId.NONOGRAM, seed = 1uL)
        // Row and column clues are compared together, joined into one list.
        assertNotEquals(n.rowClues + n.colClues, make<NonogramEngine>(GameId.NONOGRAM, seed = 2uL).let { it.rowClues + it.colClues })
        // Denser pictures on EASY: more filled cells in the clues than on HARD.
        val easy = make<NonogramEngine>(GameId.NONOGRAM, Difficulty.EASY).rowClues.flatten().sum()
        val hard = make<NonogramEngine>(GameId.NONOGRAM, Difficulty.HARD).rowClues.flatten().sum()
        // The message shows both sums when the check fails.
        assertTrue("$easy > $hard", easy > hard)
    }
}

/** The engines that touch Haptics / SoundPlayer / DLLoc (Prefs) or the main dispatcher. */
@RunWith(RobolectricTestRunner::class)
class EnginesAndroidTest {

    @Test fun everyGameBuildsFromAnyULongSeed() {
        // Each GameId at HARD, with the two ends of the ULong range as seeds.
        for (id in GameId.entries) for (seed in listOf(0uL, ULong.MAX_VALUE)) {
            val e = makeEngine(id, Difficulty.HARD, seed)
            // A fresh engine is not solved, not failed and has no hint used.
            assertFalse("$id", e.isSolved || e.isFailed || e.usedHint)
        }
    }

    @Test fun sequenceSolvesRoundByRound() {
        val e = make<SequenceEngine>(GameId.SEQUENCE, Difficulty.HARD)
        // The first shape kind that is not the answer, so the first answer counts one error.
        val wrong = app.calmetec.dailylogic.design.DLShapeKind.entries.first { it != e.puzzle.answer }
        e.answer(wrong); assertEquals(1, e.errorCount)
        while (!e.isSolved) {
            e.answer(e.puzzle.answer)
            // The test gives the main looper 700 ms after each right answer, so the next round is
            // in place before the loop answers again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        }
        // HARD plays four rounds here.
        assertEquals(4, e.solvedRounds)
    }

    @Test fun minesSolvesByDiggingEverySafeCell() {
        val e = make<MinesEngine>(GameId.MINES, Difficulty.MEDIUM)
        // First dig at the centre of the 8×8 board; cells are indexed r * 8 + c.
        e.tap(4, 4)
        // The first dig and its neighbours are always safe.
        for (r in 3..5) for (c in 3..5) assertFalse(r * 8 + c in e.mines)
        val mine = e.mines.first()
        // detonatedIndex holds the flat index of the mine that was dug.
        e.tap(mine / 8, mine % 8); assertEquals(mine, e.detonatedIndex)
        val before = e.revealed
        (0 until 64).first { it !in e.mines && it !in e.revealed }.let { e.tap(it / 8, it % 8) }
        assertEquals(before, e.revealed) // the board is frozen after a detonation
        // Passing the engine's own current generation replays the board from scratch.
        e.replayIfCurrent(e.currentGeneration)
        e.tap(4, 4)
        // Digs every cell that is not a mine, after the safe first dig at (4, 4).
        for (i in 0 until 64) if (i !in e.mines) e.tap(i / 8, i % 8)
        assertTrue(e.isSolved); assertFalse(e.usedHint)
    }

    @Test fun hanoiSolvesWithTheRecursiveMoves() {
        val e = make<HanoiEngine>(GameId.HANOI, Difficulty.MEDIUM)
        // Moves n − 1 disks to via, the largest to the target, then the n − 1 back on top; 3 disks
        // take 7 moves, 2ⁿ − 1 in all.
        fun move(n: Int, from: Int, to: Int, via: Int) {
            if (n == 0) return
            move(n - 1, from, via, to); e.tapPeg(from); e.tapPeg(to); move(n - 1, via, to, from)
        }
        // A larger disk on a smaller one is refused and costs no move.
        e.tapPeg(0); e.tapPeg(1); e.tapPeg(0); e.tapPeg(1)
        assertEquals(1, e.moves); assertEquals(listOf(1), e.pegs[1])
        // Undo leaves every disk back on peg 0 before the recursive solve.
        e.undo()
        move(e.diskCount, 0, 2, 1)
        assertTrue(e.isSolved); assertEquals(e.optimalMoves, e.moves)
    }

    @Test fun lightsOutAndSlideSolveByFollowingHints() {
        val l = make<LightsOutEngine>(GameId.LIGHTSOUT)
        // Each pass asks for a hint and presses the hinted cell; 30 passes is the cap.
        repeat(30) { if (!l.isSolved) { l.hint(); l.press(l.hintCell!!) } }
        assertTrue(l.isSolved); assertTrue(l.usedHint)
        val s = make<SlideEngine>(GameId.SLIDE)
        // The sliding puzzle gets up to 200 hinted slides.
        repeat(200) { if (!s.isSolved) { s.hint(); s.slide(s.hintTile!!) } }
        assertTrue(s.isSolved)
        s.reset(); assertFalse(s.isSolved || s.usedHint)
    }

    @Test fun codeSolvesWhenTheGuessMatchesTheSecret() {
        val e = make<CodeEngine>(GameId.CODE)
        // A first guess of colour 0 in every slot.
        repeat(e.slots) { e.tapColor(0) }
        e.check()
        assertEquals(1, e.guesses.size)
        // Exact and partial matches together can never exceed the number of slots.
        assertTrue(e.feedback[0].exact + e.feedback[0].partial <= e.slots)
        // One hint per slot, after which the current guess passes check.
        repeat(e.slots) { e.hint() }
        assertTrue(e.check()); assertTrue(e.isSolved)
    }

    @Test fun mathAndEquationSolveByTypingTheAnswers() {
        val m = make<MathEngine>(GameId.MATH, Difficulty.HARD)
        // Each digit is shifted by one mod 10, so 47 becomes 58. A full-length wrong answer counts
        // one error and clears the input.
        m.current!!.answer.toString().forEach { m.tapDigit((it.digitToInt() + 1) % 10) }
        assertEquals(1, m.errorCount); assertEquals("", m.input)
        // The right answers, typed digit by digit, add no further errors.
        while (!m.isSolved) m.current!!.answer.toString().forEach { m.tapDigit(it.digitToInt()) }
        assertEquals(1, m.errorCount)
        val q = make<EquationEngine>(GameId.EQUATION, Difficulty.HARD)
        // Each hole is either a missing number or a missing operator.
        while (!q.isSolved) when (val h = q.current!!.hole) {
            is EquationEngine.Hole.Number -> h.value.toString().forEach { q.tapDigit(it.digitToInt()) }
            is EquationEngine.Hole.Op -> {
                // A wrong operator first, then the right one; usedHint must stay false.
                q.tapOp(EquationEngine.opSymbols.first { it != h.symbol })
                q.tapOp(h.symbol)
            }
        }
        assertFalse(q.usedHint)
    }

    @Test fun schulteStroopCountSolveByTheRightTaps() {
        val s = make<SchulteEngine>(GameId.SCHULTE)
        // 2 is out of order on the first tap, so it counts one error.
        s.tap(s.cells.indexOf(2)); assertEquals(1, s.errorCount)
        while (!s.isSolved) s.tap(s.cells.indexOf(s.next))
        val st = make<StroopEngine>(GameId.STROOP)
        st.answer(st.current!!.wordColor); assertEquals(1, st.errorCount) // the word, not the ink
        while (!st.isSolved) st.answer(st.current!!.inkColor)
        val c = make<CountEngine>(GameId.COUNT)
        // Right answers only, so no error is counted.
        while (!c.isSolved) c.answer(c.current!!.answer)
        assertEquals(0, c.errorCount)
        // Every round's answer must be among its options and equal the count of its items of the
        // target kind.
        assertTrue(c.rounds.all { it.answer in it.options && it.answer == it.items.count { i -> i.kind == it.targetKind } })
    }

    @Test fun recallSolvesByRepeatingEachPattern() {
        val e = make<RecallEngine>(GameId.RECALL)
        // A tap outside the pattern during input counts an error and sends the round back to SHOW.
        e.beginInput()
        e.tap((0 until e.side * e.side).first { it !in e.pattern })
        assertEquals(RecallEngine.Phase.SHOW, e.phase); assertEquals(1, e.errorCount)
        // Each round: switch to input, then tap every cell of the pattern.
        while (!e.isSolved) { e.beginInput(); e.pattern.forEach { e.tap(it) } }
        assertEquals(e.roundsTotal, e.round)
    }

    @Test fun wordleSolvesOrFailsAfterSixMisses() {
        val e = make<WordleEngine>(GameId.WORDLE)
        // Typing the answer's letters and submitting solves at once.
        e.answer.forEach { e.type(it) }
        assertTrue(e.submit()); assertTrue(e.isSolved)
        val f = make<WordleEngine>(GameId.WORDLE, seed = 5uL)
        // Seed 5 gives another word; a one-letter guess is refused.
        f.type('Q'); assertFalse(f.submit()); assertEquals(0, f.errorCount) // a short guess is refused
        // Each letter differs from the answer's at that position: Q, or Z where the answer has Q;
        // "QUIET" gives "ZQQQQ".
        val miss = f.answer.map { if (it == 'Q') 'Z' else 'Q' }
        // delete removes the lone 'Q' left from the refused guess before the first miss.
        repeat(6) { f.delete(); miss.forEach { f.type(it) }; f.submit() }
        assertTrue(f.isFailed); assertEquals(6, f.errorCount); assertFalse(f.isSolved)
    }

    @Test fun hitoriAndNumberlinkSolveFromTheRevealedTwin() {
        val h = make<HitoriEngine>(GameId.HITORI); val ht = make<HitoriEngine>(GameId.HITORI)
        ht.revealSolution()
        // The flat index of each black in the twin's solution, tapped into h.
        ht.marks.indices.filter { ht.marks[it] == HitoriEngine.Mark.BLACK }.forEach { h.tap(it) }
        assertTrue(h.isSolved)
        val n = make<NumberlinkEngine>(GameId.NUMBERLINK, Difficulty.MEDIUM)
        val nt = make<NumberlinkEngine>(GameId.NUMBERLINK, Difficulty.MEDIUM)
        nt.revealSolution()
        // Each path is dragged from its first cell through the rest, then released.
        for (p in nt.paths) { n.beginDrag(p[0]); p.drop(1).forEach { n.dragTo(it) }; n.endDrag() }
        // The status reads k/k once all k pairs are linked.
        assertTrue(n.isSolved); assertEquals("${n.pairCount}/${n.pairCount}", n.statusText)
    }
}
