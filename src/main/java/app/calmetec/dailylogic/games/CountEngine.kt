/*
 * Builds a fixed list of counting rounds from one seeded generator, then walks the player through
 * them in order. The constructor draws every round up front, so the same seed and difficulty give
 * the same rounds. answer moves the index forward on a correct pick and records a miss on a wrong
 * one. The shared Compose state (index, highlighted, wrongCount, wrongFlash) is what the screen
 * observes; reset rewinds it without redrawing the rounds.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.design.DLShapeKind
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.shuffleSwift
import app.calmetec.dailylogic.model.shuffledSwift
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.SoundPlayer

/**
 * Daily Count: count the shapes of the target kind and pick the matching
 * option. 8–10 rounds depending on difficulty.
 */
class CountEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {

    /**
     * x and y are fractions drawn from 0.08–0.92 and 0.10–0.90 by makeRound. ids come from a
     * counter in the companion object.
     */
    data class Item(val id: Int, val kind: DLShapeKind, val x: Double, val y: Double)

    /**
     * answer equals the number of items of targetKind. options always includes answer, and the
     * order is shuffled.
     */
    data class Round(val items: List<Item>, val targetKind: DLShapeKind, val answer: Int, val options: List<Int>)

    val rounds: List<Round>
    /**
     * This reaches rounds.size after the last correct answer, which is what isSolved tests.
     */
    var index by mutableStateOf(0); private set
    /**
     * The value flips rather than being set to true, so two wrong picks in a row still change the
     * state the screen observes.
     */
    var wrongFlash by mutableStateOf(false); private set
    var wrongCount by mutableStateOf(0); private set
    /**
     * This is set by hint to the correct option value and cleared on the next correct answer.
     */
    var highlighted by mutableStateOf<Int?>(null); private set
    override var usedHint by mutableStateOf(false); private set

    init {
        val n = when (difficulty) {
            Difficulty.EASY -> 9; Difficulty.MEDIUM -> 8; Difficulty.HARD -> 10
        }
        // Every round draws from this single generator in sequence, so changing how many draws one
        // round makes changes all later rounds.
        val rng = SplitMix64(seed)
        rounds = buildList(n) { repeat(n) { add(makeRound(difficulty, rng)) } }
    }

    override val statusText: String
        get() = DLLoc.statusRound(minOf(index + 1, rounds.size), rounds.size)
    override val errorCount: Int get() = wrongCount

    override val isSolved: Boolean get() = index >= rounds.size

    val current: Round? get() = rounds.getOrNull(index)

    // ── Interaction ────────────────────────────────────────────────────
    fun answer(value: Int) {
        // After the last round current is null, so extra taps do nothing.
        val r = current ?: return
        if (value == r.answer) {
            index++; highlighted = null; Haptics.correct(); SoundPlayer.correct()
        } else {
            wrongFlash = !wrongFlash
            wrongCount += 1
            Haptics.error(); SoundPlayer.wrong()
        }
    }

    override fun hint() { current?.let { highlighted = it.answer; usedHint = true } }

    override fun reset() {
        index = 0; highlighted = null; usedHint = false; wrongCount = 0; wrongFlash = false
    }

    // ── Generation ─────────────────────────────────────────────────────
    companion object {
        /**
         * This counter lives in the companion object, so ids keep increasing across rounds and
         * across engine instances, and reset does not rewind it.
         */
        private var nextItemId = 0

        /**
         * Scales a bounded random integer into the lo..hi range.
         */
        private fun doubleInClosed(lo: Double, hi: Double, rng: SplitMix64): Double =
            lo + (hi - lo) * (rng.nextUpperBound((1uL shl 53) + 1uL).toDouble() * 1.1102230246251565e-16)

        private fun makeRound(diff: Difficulty, rng: SplitMix64): Round {
            val items = mutableListOf<Item>()
            fun roll(lo: Int, hi: Int) = rng.intInClosed(lo, hi)
            fun randPosX() = doubleInClosed(0.08, 0.92, rng)
            fun randPosY() = doubleInClosed(0.10, 0.90, rng)
            fun addItem(kind: DLShapeKind) {
                val x = randPosX()
                val y = randPosY()
                items.add(Item(nextItemId++, kind, x, y))
            }

            val target: DLShapeKind; val answer: Int
            when (diff) {
                Difficulty.EASY -> {
                    target = DLShapeKind.CIRCLE
                    answer = roll(5, 12)
                    repeat(answer) { addItem(DLShapeKind.CIRCLE) }
                }
                Difficulty.MEDIUM -> {
                    target = DLShapeKind.CIRCLE
                    answer = roll(4, 9)
                    repeat(answer) { addItem(DLShapeKind.CIRCLE) }
                    repeat(roll(3, 8)) { addItem(DLShapeKind.SQUARE) }
                }
                Difficulty.HARD -> {
                    target = DLShapeKind.TRIANGLE
                    answer = roll(5, 11)
                    repeat(answer) { addItem(DLShapeKind.TRIANGLE) }
                    repeat(roll(3, 7)) { addItem(DLShapeKind.CIRCLE) }
                    repeat(roll(3, 7)) { addItem(DLShapeKind.SQUARE) }
                }
            }
            // Mix the shape kinds in draw order.
            items.shuffleSwift(rng)
            // A linked set drops duplicate distractors and keeps answer first until the final
            // shuffle.
            val opts = linkedSetOf(answer)
            val deltas = listOf(-3, -2, -1, 1, 2, 3).shuffledSwift(rng)
            var di = 0
            // The cap of 40 bounds the loop if clamping to 1 keeps producing values that are
            // already present. Example: with answer 4 and deltas -3, 2, 1, the options are 4, 1,
            // 6, 5.
            while (opts.size < 4 && di < 40) {
                opts.add(maxOf(1, answer + deltas[di % deltas.size]))
                di++
            }
            val optionsList = opts.toList().toMutableList()
            optionsList.shuffleSwift(rng)
            return Round(items = items, targetKind = target, answer = answer, options = optionsList)
        }
    }
}
