/*
 * Keeps solve, play, share and streak statistics as Compose state backed by Prefs, so any UI that
 * reads these properties updates when they change. Each property is loaded from Prefs at
 * construction, and the two JSON maps fall back to empty when missing or unreadable. recordSolve,
 * recordPlay and recordShare replace whole values and then call persist, which writes every key
 * back; mergeRemoteBestStreak writes only the best streak. streak is computed on each read from
 * solvedDays and DailySeed's current day.
 */
package app.calmetec.dailylogic.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Calendar
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Aggregated solve and play statistics, persisted in [Prefs].
 * A day counts toward the streak once any game is solved on it.
 */
class StatsStore {
    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode, and encodeDefaults also
     * writes fields left at their default values.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * The setters are private, and updates always assign a new value rather than editing in place,
     * which is what signals a change to state readers.
     */
    var solvedDays: Set<String> by mutableStateOf(Prefs.getStringSet("dl.solvedDays")); private set
    var gameStats: Map<String, GameStat> by mutableStateOf(loadGameStats()); private set
    var daySolves: Map<String, List<DayEntry>> by mutableStateOf(loadDaySolves()); private set
    var shareCount: Int by mutableStateOf(Prefs.getInt("dl.shareCount")); private set
    var bestStreak: Int by mutableStateOf(Prefs.getInt("dl.bestStreak")); private set

    private fun loadGameStats(): Map<String, GameStat> {
        val raw = Prefs.getString("dl.gameStats") ?: return emptyMap()
        // A decode failure is swallowed by runCatching, so unreadable stored data starts the stats
        // over instead of crashing.
        return runCatching {
            json.decodeFromString(MapSerializer(String.serializer(), GameStat.serializer()), raw)
        }.getOrDefault(emptyMap())
    }

    private fun loadDaySolves(): Map<String, List<DayEntry>> {
        val raw = Prefs.getString("dl.daySolves") ?: return emptyMap()
        return runCatching {
            json.decodeFromString(
                MapSerializer(String.serializer(), ListSerializer(DayEntry.serializer())),
                raw,
            )
        }.getOrDefault(emptyMap())
    }

    fun entries(forDayKey: String): List<DayEntry> = daySolves[forDayKey].orEmpty()

    /** Consecutive solved days ending today (if solved) or yesterday. */
    val streak: Int
        get() {
            val cal = Calendar.getInstance()
            var day = DailySeed.today
            // If today is not solved yet, counting starts at yesterday so an open day does not
            // break the streak; for example, yesterday and the two days before it solved but not
            // today gives 3.
            if (!solvedDays.contains(DailySeed.key(day))) {
                cal.time = day; cal.add(Calendar.DAY_OF_YEAR, -1); day = cal.time
            }
            var n = 0
            // Walks back one day at a time and stops at the first day key that is missing.
            while (solvedDays.contains(DailySeed.key(day))) {
                n++
                cal.time = day; cal.add(Calendar.DAY_OF_YEAR, -1); day = cal.time
            }
            return n
        }

    val totalSolved: Int get() = gameStats.values.sumOf { it.solved }
    val avgSeconds: Int?
        get() {
            val tot = gameStats.values.sumOf { it.totalSeconds }
            // Integer division truncates, so 250 seconds over 3 solves gives 83; returning null
            // when nothing is solved avoids dividing by zero.
            return if (totalSolved == 0) null else tot / totalSolved
        }

    fun stat(forGame: GameId): GameStat? = gameStats[forGame.raw]
    fun best(forGame: GameId): Int? = gameStats[forGame.raw]?.bestSeconds

    fun recordSolve(game: GameId, seconds: Int, hints: Int, errors: Int, isDaily: Boolean) {
        val todayKey = DailySeed.todayKey
        solvedDays = solvedDays + todayKey

        // Each counter is added onto the previous stat, starting from zero for a game's first
        // solve.
        val gs = (gameStats[game.raw] ?: GameStat()).copy(
            solved = (gameStats[game.raw]?.solved ?: 0) + 1,
            totalSeconds = (gameStats[game.raw]?.totalSeconds ?: 0) + seconds,
            hints = (gameStats[game.raw]?.hints ?: 0) + hints,
            errors = (gameStats[game.raw]?.errors ?: 0) + errors,
        )
        val cur = gameStats[game.raw]
        // A stored best of 0 counts as unset, so the first time is taken; otherwise the lower time
        // wins, for example a best of 90 and a solve of 75 gives 75.
        gs.best = if (cur == null || cur.best == 0 || seconds < cur.best) seconds else cur.best
        gameStats = gameStats + (game.raw to gs)

        val entry = DayEntry(game = game.raw, seconds = seconds, hints = hints, errors = errors)
        val existing = daySolves[todayKey].orEmpty()
        // Appends to today's list, so repeated solves of the same game each get their own entry.
        daySolves = daySolves + (todayKey to existing + entry)

        // solvedDays already contains today at this point, so today is counted in the streak.
        bestStreak = maxOf(bestStreak, streak)
        persist()
    }

    fun recordShare() {
        shareCount += 1
        persist()
    }

    /** Adopts a higher best streak from elsewhere; only the best streak is saved. */
    fun mergeRemoteBestStreak(remote: Int) {
        // Equal or lower remote values are ignored, so the best streak only ever increases.
        if (remote <= bestStreak) return
        bestStreak = remote
        Prefs.setInt("dl.bestStreak", bestStreak)
    }

    /** Counts a play of [game]. */
    fun recordPlay(game: GameId) {
        val st = (gameStats[game.raw] ?: GameStat()).copy()
        st.plays = st.plays + 1
        gameStats = gameStats + (game.raw to st)
        persist()
    }

    /** The most-played games, by play count (ties in canonical order). */
    fun topPlayed(limit: Int): List<GameId> {
        // Ties sort by each game's position in GameId.allCases, and unknown keys get rank 99 so
        // they sort last; mapNotNull then drops keys that GameId.from cannot resolve.
        val rank = GameId.allCases.withIndex().associate { it.value.raw to it.index }
        return gameStats.filter { it.value.plays > 0 }
            .entries
            .sortedWith(compareByDescending<Map.Entry<String, GameStat>> { it.value.plays }
                .thenBy { rank[it.key] ?: 99 })
            .mapNotNull { GameId.from(it.key) }
            .take(limit)
    }

    /**
     * Rewrites all five keys on every call, so each record method saves the complete state.
     */
    private fun persist() {
        Prefs.setStringSet("dl.solvedDays", solvedDays)
        Prefs.setString("dl.gameStats", json.encodeToString(
            MapSerializer(String.serializer(), GameStat.serializer()), gameStats))
        Prefs.setString("dl.daySolves", json.encodeToString(
            MapSerializer(String.serializer(), ListSerializer(DayEntry.serializer())), daySolves))
        Prefs.setInt("dl.shareCount", shareCount)
        Prefs.setInt("dl.bestStreak", bestStreak)
    }
}
