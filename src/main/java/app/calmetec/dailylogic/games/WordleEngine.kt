/*
 * Runs one seeded word-guessing puzzle as Compose-observable state. The constructor draws a word
 * from the word bank with SplitMix64, strips its accents and upper-cases it. type, delete and hint
 * edit the pending input. submit moves that input into guesses and marks the game solved, or
 * failed after six rounds. marks scores each tile of a guess, and keyMark folds every guess into
 * one mark per keyboard key. reset clears progress but keeps the same target.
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

import java.text.Normalizer
import java.util.HashMap

class WordleEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    val maxRounds = 6

    val target: List<Char>
    val wordLength: Int

    var guesses by mutableStateOf(listOf<List<Char>>())
        private set
    var input by mutableStateOf(listOf<Char>())
        private set
    var wrongShake by mutableStateOf(false)
        private set
    var wrongCount by mutableStateOf(0)
        private set
    override var usedHint by mutableStateOf(false)
        private set
    var solved by mutableStateOf(false)
        private set
    override val isSolved get() = solved
    var failed by mutableStateOf(false)
        private set
    override val isFailed get() = failed

    override val errorCount get() = wrongCount

    init {
        val fr = DLLoc.isFrench
        val bank = WordBank.words(fr, difficulty)
        val rng = SplitMix64(seed)
        // The modulo maps the 64-bit draw onto a bank index, so with 500 words a draw of 1234
        // picks index 234.
        val pick = bank[(rng.next() % bank.size.toULong()).toInt()]
        // Folding before upper-casing turns a pick like "été" into "ETE", matching the plain
        // letters in keyboardRows.
        target = foldDiacritics(pick).uppercase().toList()
        wordLength = target.size
    }

    override val statusText: String
        get() = DLLoc.wordStatus(
            wordLength,
            (guesses.size + (if (!solved && !failed) 1 else 0)).coerceAtMost(maxRounds),
            maxRounds
        )

    val answer: String get() = String(target.toCharArray())

    fun type(ch: Char) {
        if (solved || failed || input.size >= wordLength) return
        input = input + ch; Haptics.tap()
    }

    fun delete() {
        if (solved || failed || input.isEmpty()) return
        input = input.dropLast(1)
    }

    /** @return true if the guess was accepted AND solved the word. */
    fun submit(): Boolean {
        if (solved || failed || input.size != wordLength) {
            // Flipping wrongShake instead of setting it true makes every rejection a state change,
            // even if the last shake was never cleared.
            wrongShake = !wrongShake; Haptics.error(); return false
        }
        val g = input
        // The guess is appended first so guesses.size already counts it when compared with
        // maxRounds.
        guesses = guesses + listOf(g)
        input = emptyList()
        if (g == target) {
            solved = true; Haptics.correct(); SoundPlayer.correct()
        } else {
            // Only full-length wrong guesses raise wrongCount; rejected short submits do not.
            wrongCount++
            if (guesses.size >= maxRounds) failed = true
            Haptics.tap()
        }
        return solved
    }

    override fun check(): Boolean = submit()

    override fun hint() {
        if (solved || failed || input.size >= wordLength) return
        usedHint = true
        // Fills the next empty slot with the target letter at that position, leaving already typed
        // letters unchecked.
        input = input + target[input.size]
        Haptics.tap()
    }

    /**
     * target and wordLength are untouched, so the same word is replayed.
     */
    override fun reset() { guesses = emptyList(); input = emptyList(); solved = false; failed = false; wrongCount = 0; usedHint = false }

    enum class Mark { GREEN, PRESENT, ABSENT, EMPTY }

    /**
     * Expects guess to hold at least wordLength letters. Target APPLE against guess PAPER gives
     * PRESENT, PRESENT, GREEN, PRESENT, ABSENT.
     */
    fun marks(guess: List<Char>): List<Mark> {
        val res = MutableList(wordLength) { Mark.ABSENT }
        val remaining = HashMap<Char, Int>()
        for (c in target) remaining[c] = (remaining[c] ?: 0) + 1
        // Exact matches are counted first so that a repeated letter elsewhere cannot use up a copy
        // needed by a green position.
        for (i in 0 until wordLength) if (guess[i] == target[i]) {
            // The !! cannot hit null here, because a green letter comes from target and was
            // counted above.
            res[i] = Mark.GREEN; remaining[guess[i]] = remaining[guess[i]]!! - 1
        }
        for (i in 0 until wordLength) if (res[i] != Mark.GREEN) {
            val c = guess[i]; val left = remaining[c] ?: 0
            if (left > 0) { res[i] = Mark.PRESENT; remaining[c] = left - 1 }
        }
        return res
    }

    /** Aggregate knowledge for a key from all submitted guesses. */
    fun keyMark(ch: Char): Mark {
        // Starting at EMPTY means a key not yet in any guess shows no colour. Priority runs GREEN
        // over PRESENT over ABSENT, so a repeated letter scored ABSENT in one spot still shows
        // PRESENT when another spot earned it.
        var best = Mark.EMPTY
        for (g in guesses) {
            // Marks are recomputed for every guess on each call.
            val m = marks(g)
            for (i in 0 until wordLength) if (g[i] == ch) {
                when (m[i]) {
                    Mark.GREEN -> return Mark.GREEN
                    Mark.PRESENT -> if (best != Mark.GREEN) best = Mark.PRESENT
                    Mark.ABSENT -> if (best == Mark.EMPTY) best = Mark.ABSENT
                    else -> {}
                }
            }
        }
        return best
    }

    val keyboardRows: List<List<Char>>

    init {
        val fr = DLLoc.isFrench
        // Uses the same DLLoc.isFrench flag that chose the word bank, so French words get AZERTY
        // rows and others get QWERTY.
        keyboardRows = if (fr) {
            listOf("AZERTYUIOP".toList(), "QSDFGHJKLM".toList(), "WXCVBN".toList())
        } else {
            listOf("QWERTYUIOP".toList(), "ASDFGHJKL".toList(), "ZXCVBNM".toList())
        }
    }
}

/** Strip combining accent marks so words fit the Latin keyboard. */
internal fun foldDiacritics(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "")
