/*
 * Generates a seeded list of arithmetic rounds, each an equation missing one number or operator,
 * and steps the player through them. All rounds are built at construction by makeRound from one
 * SplitMix64, so the same seed and difficulty give the same sequence. The Compose state fields
 * change only through tapDigit, tapOp, hint and reset. advance moves to the next round and clears
 * the typed input and the operator highlight. The game counts as solved once index passes the last
 * round.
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

// ---- Missing Operator 🟧 -------------------------------------------------

class EquationEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    /**
     * The missing piece of a round: either a number the player types digit by digit, or an
     * operator symbol chosen from opSymbols.
     */
    sealed class Hole {
        data class Number(val value: Int) : Hole()
        data class Op(val symbol: String) : Hole()
    }

    /**
     * left and right are the text on either side of the hole; one of them is empty when the hole
     * sits at an end of the equation.
     */
    data class Round(val left: String, val right: String, val hole: Hole) {
        val isOpHole: Boolean get() = hole is Hole.Op
    }

    val rounds: List<Round> = run {
        val rng = SplitMix64(seed)
        val count = when (difficulty) {
            Difficulty.EASY, Difficulty.HARD -> 12
            Difficulty.MEDIUM -> 10
        }
        // Rounds are drawn in order from one shared generator, so each round's draws depend on
        // every earlier draw.
        List(count) { makeRound(difficulty, rng) }
    }

    var index by mutableStateOf(0); private set
    var input by mutableStateOf(""); private set
    override val errorCount: Int get() = wrongCount
    var wrongCount by mutableStateOf(0); private set
    override var usedHint by mutableStateOf(false); private set
    var highlightOp by mutableStateOf<String?>(null); private set

    val total: Int get() = rounds.size
    /**
     * Null once every round is done, which makes the input handlers and hint return early.
     */
    val current: Round? get() = if (index < total) rounds[index] else null
    override val statusText: String get() = DLLoc.statusRound(minOf(index + 1, total), total)
    override val isSolved: Boolean get() = index >= total

    fun tapDigit(d: Int) {
        val r = current ?: return
        val h = r.hole
        if (h !is Hole.Number) return
        input += d
        val target = h.value.toString()
        // Input is compared as text. With target 42, typing 4 waits and 42 advances. Typing 45
        // reaches the target length without matching, so it counts one error and clears the input.
        if (input == target) {
            Haptics.correct(); SoundPlayer.correct(); advance()
        } else if (input.length >= target.length) {
            wrongCount++; input = ""
            Haptics.error(); SoundPlayer.wrong()
        }
    }

    fun backspace() { input = input.dropLast(1) }

    fun tapOp(symbol: String) {
        val r = current ?: return
        val h = r.hole
        if (h !is Hole.Op) return
        // Symbols are matched as exact strings, so the minus and times characters must be the same
        // ones used in opSymbols.
        if (symbol == h.symbol) { Haptics.correct(); SoundPlayer.correct(); advance() }
        else { wrongCount++; Haptics.error(); SoundPlayer.wrong() }
    }

    private fun advance() { index++; input = ""; highlightOp = null }

    override fun hint() {
        val r = current ?: return
        usedHint = true
        when (val h = r.hole) {
            is Hole.Number -> {
                val target = h.value.toString()
                // Reveals one character more than the player has typed, taken from the target
                // regardless of what was typed. With target 42 and empty input it shows 4; a
                // second hint shows 42 and advances.
                input = target.substring(0, minOf(input.length + 1, target.length))
                if (input == target) advance()
            }
            is Hole.Op -> highlightOp = h.symbol
        }
    }

    override fun reset() { index = 0; input = ""; wrongCount = 0; highlightOp = null }

    companion object {
        val opSymbols = listOf("+", "−", "×", "÷")

        /**
         * Division gives a result only when the divisor is non-zero and divides exactly; any other
         * symbol gives null.
         */
        private fun apply(op: String, a: Int, b: Int): Int? = when (op) {
            "+" -> a + b; "−" -> a - b; "×" -> a * b
            "÷" -> if (b != 0 && a % b == 0) a / b else null
            else -> null
        }

        private fun roll(rng: SplitMix64, min: Int, max: Int): Int = rng.intInClosed(min, max)

        private fun makeRound(difficulty: Difficulty, rng: SplitMix64): Round {
            val (allowedOps, big) = when (difficulty) {
                Difficulty.EASY -> listOf("+", "−") to 30
                Difficulty.MEDIUM -> listOf("+", "−", "×") to 50
                Difficulty.HARD -> opSymbols to 99
            }
            while (true) {
                val op = allowedOps[roll(rng, 0, allowedOps.size - 1)]
                var a: Int
                var b: Int
                // For division the dividend is built as a multiple of the divisor, so it always
                // divides evenly: b = 3 and factor 4 give 12 ÷ 3 = 4.
                when (op) {
                    "×" -> { a = roll(rng, 2, 12); b = roll(rng, 2, 12) }
                    "÷" -> { b = roll(rng, 2, 12); a = b * roll(rng, 2, 12) }
                    else -> {
                        a = roll(rng, 2, big); b = roll(rng, 2, big)
                        // keep subtraction results non-negative
                        if (op == "−" && b > a) { val t = a; a = b; b = t }
                    }
                }
                val result = apply(op, a, b) ?: continue
                // Operator holes can occur only above EASY, and only when this roll gives 0.
                val holeOnOp = difficulty != Difficulty.EASY && roll(rng, 0, 2) == 0
                if (!holeOnOp) {
                    return when (roll(rng, 0, 2)) {
                        0 -> Round("", "$op $b = $result", Hole.Number(a))
                        1 -> Round("$a $op", "= $result", Hole.Number(b))
                        else -> Round("$a $op $b =", "", Hole.Number(result))
                    }
                }
                // An operator hole is only used when exactly the real operator fits;
                // otherwise a new equation is drawn.
                val matches = opSymbols.filter { apply(it, a, b) == result }
                // For example, 2 and 2 with result 4 fit both + and ×, so that equation is dropped
                // and the loop draws again.
                if (matches == listOf(op)) {
                    return Round("$a", "$b = $result", Hole.Op(op))
                }
            }
        }
    }
}
