package app.calmetec.dailylogic.games

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import app.calmetec.dailylogic.design.dlColor
import app.calmetec.dailylogic.model.DLLoc
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.SplitMix64

// Mastermind — deduce the hidden color code from feedback pins.

class CodeEngine(seed: ULong, difficulty: Difficulty) : DailyGameEngine {
    /**
     * Length of the secret and of every guess: 4 on easy and medium, 5 on hard.
     */
    val slots: Int
    val colors: List<Color>
    private val secret: List<Int>
    /**
     * Submitted guesses in order; feedback holds the matching Pins at the same index.
     */
    var guesses by mutableStateOf<List<List<Int>>>(emptyList())
        private set
    var feedback by mutableStateOf<List<Pins>>(emptyList())
        private set
    /**
     * The row being entered; null marks an empty slot, and tapColor fills the leftmost one.
     */
    var current by mutableStateOf<List<Int?>>(emptyList())
        private set
    override var usedHint by mutableStateOf(false)
        private set

    init {
        var rng = SplitMix64(seed)
        val colorCount = when (difficulty) {
            Difficulty.EASY -> 5; Difficulty.MEDIUM -> 6; Difficulty.HARD -> 6
        }
        slots = when (difficulty) {
            Difficulty.EASY -> 4; Difficulty.MEDIUM -> 4; Difficulty.HARD -> 5
        }
        // Uses the first 5 or 6 palette entries; indices into this list are the color values
        // stored in guesses and the secret.
        colors = palette.take(colorCount).map { dlColor(it) }
        secret = List(slots) { rng.intIn(0, colorCount) }
        current = List(slots) { null }
    }

    data class Pins(val exact: Int, val partial: Int)

    /**
     * Solved once the last submitted row equals the secret; revealSolution appends the secret, so
     * it also counts as solved.
     */
    override val isSolved: Boolean get() = guesses.lastOrNull() == secret
    /**
     * Counts the row in progress: after two wrong guesses it shows 3, and a correct third guess
     * also shows 3.
     */
    override val statusText: String get() = DLLoc.statusGuess(guesses.size + if (isSolved) 0 else 1)

    fun tapColor(idx: Int) {
        if (isSolved || idx >= colors.size) return
        val i = current.indexOfFirst { it == null }
        if (i < 0) return
        val u = current.toMutableList(); u[i] = idx; current = u
    }

    fun backspace() {
        if (isSolved) return
        val i = current.indexOfLast { it != null }
        if (i < 0) return
        val u = current.toMutableList(); u[i] = null; current = u
    }

    override fun check(): Boolean {
        // An incomplete row is not submitted; the current solved state is returned unchanged.
        if (isSolved || current.any { it == null }) return isSolved
        val guess = current.map { it!! }
        guesses = guesses + listOf(guess)
        feedback = feedback + pins(guess)
        current = List(slots) { null }
        return isSolved
    }

    override fun hint() {
        if (isSolved) return
        // Picks the first slot, empty or wrong, that differs from the secret; if every slot
        // already matches, usedHint stays unchanged.
        val s = current.indices.firstOrNull { current[it] != secret[it] } ?: return
        val u = current.toMutableList(); u[s] = secret[s]; current = u; usedHint = true
    }

    override fun reset() {
        guesses = emptyList(); feedback = emptyList()
        current = List(slots) { null }; usedHint = false
        solutionShown = false
    }

    override var solutionShown by mutableStateOf(false)
        private set
    override val canReveal: Boolean get() = true

    override fun revealSolution() {
        guesses = guesses + listOf(secret)
        // The revealed row gets a full set of exact pins and no partial ones.
        feedback = feedback + Pins(slots, 0)
        current = List(slots) { null }
        solutionShown = true
    }

    private fun pins(guess: List<Int>): Pins {
        var exact = 0
        val secretLeft = HashMap<Int, Int>()
        val guessLeft = HashMap<Int, Int>()
        for (i in 0 until slots) {
            // Exact matches are left out of the tallies so they cannot also count as partial.
            if (guess[i] == secret[i]) exact++
            else {
                secretLeft[secret[i]] = (secretLeft[secret[i]] ?: 0) + 1
                guessLeft[guess[i]] = (guessLeft[guess[i]] ?: 0) + 1
            }
        }
        var partial = 0
        // Example: secret [0,1,1,2] and guess [1,0,1,3] give exact 1 at index 2, then partial
        // min(1,1)+min(1,1)+min(1,0) = 2, so the result is Pins(1,2).
        for ((c, n) in guessLeft) partial += minOf(n, secretLeft[c] ?: 0)
        return Pins(exact, partial)
    }

    companion object {
        private val palette = listOf(
            0x1FC94CL, 0x5A57E6L, 0xF4603EL, 0xF2C200L, 0x33688FL, 0x94487AL
        )
    }
}
