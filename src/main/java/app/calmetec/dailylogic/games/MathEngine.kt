/*
 * Builds a seeded list of arithmetic questions at construction, then tracks the current question
 * and the digits typed toward it. tapDigit compares the typed text with the answer's decimal text.
 * A match advances; a full-length mismatch counts an error and clears. hint writes the next answer
 * digit instead. Progress lives in Compose state, so readers of index, input or wrongCount redraw
 * on change.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** A daily run of arithmetic questions, answered digit by digit on a number pad. */
class MathEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    data class Question(val text: String, val answer: Int)

    val questions: List<Question>

    var index by mutableStateOf(0); private set
    var input by mutableStateOf(""); private set
    var wrongCount by mutableStateOf(0); private set
    private var usedHintState by mutableStateOf(false)

    init {
        val rng = SplitMix64(seed)
        // Questions are drawn in order from one generator seeded here, so the same seed and
        // difficulty give the same list: 12 questions for EASY and HARD, 10 for MEDIUM.
        questions = when (difficulty) {
            Difficulty.EASY -> 12
            Difficulty.MEDIUM -> 10
            Difficulty.HARD -> 12
        }.let { count -> List(count) { makeQuestion(difficulty, rng) } }
    }

    override fun hint() {
        val q = current ?: return
        usedHintState = true
        val ans = q.answer.toString()
        // Overwrites the typed text with the answer prefix one digit longer, whatever was typed;
        // for answer 42, "" becomes "4", then "42", which advances.
        val len = (input.length + 1).coerceAtMost(ans.length)
        input = ans.substring(0, len)
        if (input == ans) advance()
    }
    override fun reset() { index = 0; input = ""; wrongCount = 0 }
    override val usedHint: Boolean get() = usedHintState
    override val isSolved get() = index >= total
    override val errorCount get() = wrongCount
    /**
     * Capped so a finished run shows total of total rather than one past it.
     */
    override val statusText: String get() = DLLoc.statusQuestion((index + 1).coerceAtMost(total), total)

    val total: Int get() = questions.size
    val current: Question? get() = questions.getOrNull(index)

    // Inclusive roll in [lo, hi].
    private fun roll(rng: SplitMix64, lo: Int, hi: Int) = rng.intInClosed(lo, hi)

    private fun makeQuestion(difficulty: Difficulty, rng: SplitMix64): Question {
        val kind = when (difficulty) {
            Difficulty.EASY -> roll(rng, 0, 1)
            Difficulty.MEDIUM -> roll(rng, 0, 2)
            Difficulty.HARD -> roll(rng, 0, 3)
        }
        val (lo, hi) = when (difficulty) {
            Difficulty.EASY -> 2 to 15
            Difficulty.MEDIUM -> 2 to 50
            Difficulty.HARD -> 2 to 99
        }
        // Kind 0 adds. Kind 1 subtracts smaller from larger, so answers are never negative. Kind 2
        // multiplies and only occurs on MEDIUM and HARD. Kind 3 divides on HARD only, building the
        // dividend as b×q so the quotient is whole; b=4, q=7 gives "28 ÷ 4" with answer 7.
        return when (kind) {
            0 -> { val a = roll(rng, lo, hi); val b = roll(rng, lo, hi); Question("$a + $b", a + b) }
            1 -> { val a = roll(rng, lo, hi); val b = roll(rng, lo, hi); Question("${max(a, b)} − ${min(a, b)}", abs(a - b)) }
            2 -> { val a = roll(rng, 2, if (difficulty == Difficulty.HARD) 12 else 10); val b = roll(rng, 2, if (difficulty == Difficulty.HARD) 12 else 10); Question("$a × $b", a * b) }
            else -> { val b = roll(rng, 2, 12); val q = roll(rng, 2, 12); Question("${b * q} ÷ $b", q) }
        }
    }

    fun tapDigit(d: Int) {
        val q = current ?: return
        input += d
        val ans = q.answer.toString()
        // Against answer 42, typing 4 then 7 reaches length 2 without matching, so it counts one
        // error and clears.
        if (input == ans) { Haptics.correct(); SoundPlayer.correct(); advance() }
        else if (input.length >= ans.length) { wrongCount += 1; input = ""; Haptics.error(); SoundPlayer.wrong() }
    }
    fun backspace() { input = input.dropLast(1) }
    private fun advance() { index += 1; input = "" }
}
