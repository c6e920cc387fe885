/*
 * Builds one of three timed mini-challenges from a seed: mental arithmetic, picking the largest
 * number, or repeating a four-step sequence. A single SplitMix64 generator picks the kind and then
 * draws that kind's puzzle data, so the order of draws in init fixes the whole layout for a given
 * seed. tick counts the shared time budget down, and the tap methods move the active kind's
 * progress forward. won and failed are Compose state. Once either one is set, tick and every tap
 * handler except mathBackspace return without doing anything.
 */
package app.calmetec.dailylogic.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffledSwift
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

internal class ChallengeEngine(seed: ULong) {
    /**
     * This is the starting budget that tick subtracts dt from. Reaching 0.0 sets failed.
     */
    val timeLimit = 20.0
    var timeLeft by mutableStateOf(timeLimit)
        private set
    var won by mutableStateOf(false)
        private set
    var failed by mutableStateOf(false)
        private set

    val kind: ChallengeKind

    // Math
    var mathQuestions: List<MathQ> = emptyList(); private set
    var mathIndex by mutableStateOf(0); private set
    var mathInput by mutableStateOf(""); private set

    // Biggest
    var biggestRounds: List<List<Int>> = emptyList(); private set
    var biggestIndex by mutableStateOf(0); private set

    // Memory
    var memorySeq: List<Int> = emptyList(); private set
    var memoryInput by mutableStateOf(listOf<Int>()); private set
    /**
     * This has a public setter. memoryTap ignores every tap while it is false, so the screen has
     * to switch it on before any input counts.
     */
    var memoryAcceptingInput by mutableStateOf(false)

    init {
        val rng = SplitMix64(seed)
        val all = ChallengeKind.entries
        // The kind comes from the draw modulo the entry count. For example, a draw of 7 over three
        // kinds gives index 1, which is BIGGEST.
        kind = all[(rng.next() % all.size.toULong()).toInt()]
        when (kind) {
            ChallengeKind.MATH -> {
                val qs = mutableListOf<MathQ>()
                repeat(5) {
                    qs += makeSum(rng)
                }
                mathQuestions = qs
            }
            ChallengeKind.BIGGEST -> {
                val rounds = mutableListOf<List<Int>>()
                repeat(5) {
                    val set = mutableSetOf<Int>()
                    // Collecting into a set rejects repeated draws, so every round holds four
                    // distinct values in 5..99 and has exactly one maximum.
                    while (set.size < 4) set += rng.intInClosed(5, 99)
                    // The set's order is replaced with a shuffle from the same generator, so where
                    // the largest value sits depends on the seed.
                    rounds += set.toList().shuffledSwift(rng)
                }
                biggestRounds = rounds
            }
            ChallengeKind.MEMORY -> {
                // The four pad indices are drawn independently in 0..3, so they can repeat.
                memorySeq = List(4) { rng.intInClosed(0, 3) }
            }
        }
    }

    fun tick(dt: Double) {
        if (won || failed) return
        // Clamping makes the failure check exact. For example, 0.3 left minus a dt of 0.5 becomes
        // 0.0 and sets failed.
        timeLeft = maxOf(0.0, timeLeft - dt)
        if (timeLeft == 0.0) failed = true
    }

    fun mathTap(d: Int) {
        if (won || failed) return
        val q = mathCurrent ?: return
        mathInput += d.toString()
        val target = q.answer.toString()
        // Digits build up as a string. For an answer of 14, "1" waits, "14" advances, and "12"
        // reaches length 2 without matching, so it is cleared as wrong. A wrong first digit is
        // only caught once the length matches.
        if (mathInput == target) {
            mathIndex++; mathInput = ""; finishIfDone()
            // finishIfDone runs first, so the answer that completes the challenge plays no correct
            // cue.
            if (!won) { Haptics.correct(); SoundPlayer.correct() }
        } else if (mathInput.length >= target.length) {
            mathInput = ""; Haptics.error(); SoundPlayer.wrong()
        }
    }
    /**
     * This is not gated on won or failed. On empty input it leaves the input empty.
     */
    fun mathBackspace() { mathInput = mathInput.dropLast(1) }
    val mathCurrent get() = if (mathIndex < mathQuestions.size) mathQuestions[mathIndex] else null

    fun biggestPick(value: Int) {
        if (won || failed) return
        val row = biggestCurrent ?: return
        if (value == row.max()) {
            biggestIndex++; finishIfDone()
            if (!won) { Haptics.correct(); SoundPlayer.correct() }
        } else { Haptics.error(); SoundPlayer.wrong() }
    }
    val biggestCurrent get() = if (biggestIndex < biggestRounds.size) biggestRounds[biggestIndex] else null

    fun memoryTap(i: Int) {
        if (won || failed || !memoryAcceptingInput) return
        memoryInput = memoryInput + i
        // The newest tap is compared with the same position in memorySeq. One mismatch fails the
        // whole challenge, while math and biggest only signal the error and let play continue.
        if (memoryInput.last() != memorySeq[memoryInput.size - 1]) {
            failed = true; Haptics.error(); SoundPlayer.wrong(); return
        }
        finishIfDone()
        if (!won) SoundPlayer.correct()
    }

    /**
     * progressDone and progressTotal switch on kind. For example, memory wins after the fourth
     * correct tap (4 >= 4).
     */
    private fun finishIfDone() { if (progressDone >= progressTotal) won = true }
    val progressDone get() = when (kind) {
        ChallengeKind.MATH -> mathIndex
        ChallengeKind.BIGGEST -> biggestIndex
        ChallengeKind.MEMORY -> memoryInput.size
    }
    val progressTotal get() = when (kind) {
        ChallengeKind.MATH -> mathQuestions.size
        ChallengeKind.BIGGEST -> biggestRounds.size
        ChallengeKind.MEMORY -> memorySeq.size
    }

    private fun makeSum(rng: SplitMix64): MathQ {
        val a = rng.intInClosed(3, 19); val b = rng.intInClosed(2, 9)
        // Half the draws give a sum in 5..28. The rest subtract the smaller value from the larger,
        // so the result is never negative. For example, a=3, b=7 gives "7 − 3" = 4, and equal
        // values give 0.
        return if (rng.nextUpperBound(2u) == 1uL) MathQ("$a + $b", a + b)
        else MathQ("${maxOf(a, b)} − ${minOf(a, b)}", maxOf(a, b) - minOf(a, b))
    }
}
