/*
 * Runs a short daily shape-sequence game. At construction a seeded generator shuffles a fixed
 * puzzle bank, filtered by a difficulty tier cap, and keeps a set number of rounds. Taps go
 * through answer. A correct tap locks the round through revealed, and 700 ms later advance either
 * moves to the next puzzle or marks the game solved. hint highlights the current answer and
 * records that a hint was used. reset clears progress but keeps the same chosen puzzles; every
 * field is Compose state, so readers recompose when it changes.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.design.DLShapeKind
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffledSwift
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SequenceEngine(
    seed: ULong,
    difficulty: Difficulty
) : DailyGameEngine {

    data class Puzzle(val visible: List<DLShapeKind>, val answer: DLShapeKind, val tier: Int)

    /**
     * The tier-filtered pool always has enough puzzles for take to fill these counts: 8 at tier 0,
     * 13 up to tier 1 and 15 up to tier 2.
     */
    private val rounds: Int = when (difficulty) {
        Difficulty.EASY -> 4
        Difficulty.MEDIUM -> 3
        Difficulty.HARD -> 4
    }
    private val puzzles: List<Puzzle>

    /**
     * Indexes puzzles. It stays below rounds because advance only increments it while solvedRounds
     * < rounds.
     */
    var roundIndex by mutableStateOf(0); private set
    var solvedRounds by mutableStateOf(0); private set
    var wrongShake by mutableStateOf(false); private set   // toggles each wrong tap (drives shake)
    var wrongCount by mutableStateOf(0); private set
    var revealed by mutableStateOf(false); private set
    /**
     * Set by hint and cleared by a correct answer, so a highlight never carries into the next
     * round.
     */
    var highlightedAnswer by mutableStateOf<DLShapeKind?>(null); private set
    private var solved by mutableStateOf(false)
    private var usedHintFlag by mutableStateOf(false)
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        val rng = SplitMix64(seed)
        val cap = maxTier(difficulty)
        // The same seed yields the same shuffled order, so every player of the same day and
        // difficulty gets the same puzzles.
        val pool = bank.filter { it.tier <= cap }.shuffledSwift(rng)
        var chosen = pool.take(rounds).toMutableList()
        // On the hardest level make sure at least one tier-2 puzzle is played.
        if (cap >= 2 && chosen.none { it.tier == 2 }) {
            // On HARD, 4 of the 15 are taken. If none is tier 2, the first tier-2 puzzle in the
            // shuffled pool overwrites the last slot. It cannot duplicate anything already chosen,
            // because chosen held no tier-2 puzzle.
            pool.firstOrNull { it.tier == 2 }?.let { big ->
                if (chosen.isNotEmpty()) chosen[chosen.size - 1] = big
            }
        }
        puzzles = chosen
    }

    val puzzle: Puzzle get() = puzzles[roundIndex]

    override val isSolved: Boolean get() = solved
    override val usedHint: Boolean get() = usedHintFlag
    /**
     * Clamps the displayed round so the index plus one never exceeds the total, for example round
     * 3 of 3 on MEDIUM.
     */
    override val statusText: String get() = DLLoc.statusRound(minOf(roundIndex + 1, rounds), rounds)
    override val errorCount: Int get() = wrongCount

    /**
     * Ignored once the game is solved or while a correct round waits to advance. A wrong tap flips
     * wrongShake and counts an error, so repeated misses keep retriggering the shake.
     */
    fun answer(kind: DLShapeKind) {
        if (isSolved || revealed) return
        if (kind == puzzle.answer) {
            revealed = true
            highlightedAnswer = null
            solvedRounds += 1
            Haptics.correct()
            SoundPlayer.correct()
            // Runs on the main dispatcher, so advance mutates state on the same thread as the UI.
            scope.launch { delay(700); advance() }
        } else {
            wrongShake = !wrongShake
            wrongCount += 1
            Haptics.error()
            SoundPlayer.wrong()
        }
    }

    override fun hint() {
        if (isSolved || revealed) return
        usedHintFlag = true
        highlightedAnswer = puzzle.answer
    }

    /**
     * Keeps puzzles unchanged. A delayed advance still pending from before the reset finds
     * revealed false and does nothing.
     */
    override fun reset() {
        roundIndex = 0; solvedRounds = 0; revealed = false; wrongShake = false
        wrongCount = 0; highlightedAnswer = null; solved = false; usedHintFlag = false
    }

    /**
     * When the last round is done, revealed stays true alongside solved, so answer and hint remain
     * blocked.
     */
    private fun advance() {
        if (!revealed || isSolved) return
        if (solvedRounds >= rounds) solved = true
        else { roundIndex += 1; revealed = false }
    }

    companion object {
        /**
         * Tier cap per difficulty, used only to filter the bank.
         */
        private fun maxTier(difficulty: Difficulty): Int = when (difficulty) {
            Difficulty.EASY -> 0
            Difficulty.MEDIUM -> 1
            Difficulty.HARD -> 2
        }

        /**
         * Each entry holds five visible shapes, the shape that completes the sequence and a
         * difficulty tier from 0 to 2.
         */
        private val bank: List<Puzzle> = listOf(
            Puzzle(listOf(DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.CIRCLE), DLShapeKind.TRIANGLE, 0),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.SQUARE, DLShapeKind.RING, DLShapeKind.SQUARE, DLShapeKind.RING), DLShapeKind.SQUARE, 0),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.TRIANGLE, DLShapeKind.RING, DLShapeKind.TRIANGLE, DLShapeKind.RING), DLShapeKind.TRIANGLE, 0),
            Puzzle(listOf(DLShapeKind.SQUARE, DLShapeKind.CIRCLE, DLShapeKind.SQUARE, DLShapeKind.CIRCLE, DLShapeKind.SQUARE), DLShapeKind.CIRCLE, 0),
            Puzzle(listOf(DLShapeKind.CIRCLE, DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.TRIANGLE, DLShapeKind.SQUARE), DLShapeKind.SQUARE, 0),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.RING, DLShapeKind.SQUARE, DLShapeKind.SQUARE, DLShapeKind.CIRCLE), DLShapeKind.CIRCLE, 0),
            Puzzle(listOf(DLShapeKind.SQUARE, DLShapeKind.SQUARE, DLShapeKind.CIRCLE, DLShapeKind.SQUARE, DLShapeKind.SQUARE), DLShapeKind.CIRCLE, 0),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.RING, DLShapeKind.TRIANGLE, DLShapeKind.RING, DLShapeKind.RING), DLShapeKind.TRIANGLE, 0),
            Puzzle(listOf(DLShapeKind.CIRCLE, DLShapeKind.SQUARE, DLShapeKind.TRIANGLE, DLShapeKind.CIRCLE, DLShapeKind.SQUARE), DLShapeKind.TRIANGLE, 1),
            Puzzle(listOf(DLShapeKind.TRIANGLE, DLShapeKind.RING, DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.RING), DLShapeKind.CIRCLE, 1),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.CIRCLE, DLShapeKind.SQUARE, DLShapeKind.RING, DLShapeKind.CIRCLE), DLShapeKind.SQUARE, 1),
            Puzzle(listOf(DLShapeKind.RING, DLShapeKind.SQUARE, DLShapeKind.SQUARE, DLShapeKind.RING, DLShapeKind.SQUARE), DLShapeKind.SQUARE, 1),
            Puzzle(listOf(DLShapeKind.TRIANGLE, DLShapeKind.CIRCLE, DLShapeKind.CIRCLE, DLShapeKind.TRIANGLE, DLShapeKind.CIRCLE), DLShapeKind.CIRCLE, 1),
            Puzzle(listOf(DLShapeKind.TRIANGLE, DLShapeKind.RING, DLShapeKind.SQUARE, DLShapeKind.SQUARE, DLShapeKind.RING), DLShapeKind.TRIANGLE, 2),
            Puzzle(listOf(DLShapeKind.CIRCLE, DLShapeKind.SQUARE, DLShapeKind.RING, DLShapeKind.RING, DLShapeKind.SQUARE), DLShapeKind.CIRCLE, 2)
        )
    }
}
