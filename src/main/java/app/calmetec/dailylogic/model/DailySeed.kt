package app.calmetec.dailylogic.model

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Today's daily puzzle: the game, difficulty and seed are derived from the local date alone, so
 * every player gets the same puzzle on the same day.
 */
object DailySeed {
    /** Day 1 of the daily numbering. */
    private val epoch: LocalDate = LocalDate.of(2024, 1, 1)

    /**
     * A new Date on every read, so todayKey changes at local midnight without a restart.
     */
    val today: Date get() = Date()
    /**
     * Feeds seed(), so the puzzle seeds change along with the key.
     */
    val todayKey: String get() = key(today)

    /** The day key stored in solvedDays, in local time: "2026-03-05". */
    fun key(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /** Days since the epoch, counted on the local calendar. */
    private val dayIndex: Int get() = (LocalDate.now().toEpochDay() - epoch.toEpochDay()).toInt()

    /** "Daily #N": 1 on the epoch's day. */
    val dailyNumber: Int get() = dayIndex + 1

    /**
     * The same day index always picks the same game. A date before the epoch gives a negative
     * index, which converts to a large ULong and still picks the same game each time.
     */
    val dailyGame: GameId
        get() = GameId.allCases[SplitMix64(dayIndex.toULong()).nextInt(GameId.allCases.size)]

    /**
     * The difficulty follows from the game, so it is fixed for the day as well.
     */
    val dailyDifficulty: Difficulty get() = dailyGame.info.diff

    /** Today's deterministic puzzle seed for a game and difficulty. */
    fun seed(game: GameId, difficulty: Difficulty): ULong =
        fnv1a("$todayKey|${game.raw}|${difficulty.raw}").toULong()

    /**
     * Not tied to the date; each call gives an unrelated seed.
     */
    fun randomSeed(): ULong = Random.nextLong().toULong()

    /** Today's 5×5 share grid: 0 empty, 1 accent, 2 ink. */
    fun shareGrid(): List<Int> {
        // Uses the same seed as today's daily puzzle, so every player's share grid matches on the
        // same day.
        val rng = SplitMix64(seed(dailyGame, dailyDifficulty))
        // 25 draws, one per square of the 5×5 grid, each drawn from 0, 1 or 2.
        return List(25) { rng.nextInt(3) }
    }
}
