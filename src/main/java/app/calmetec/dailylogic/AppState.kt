/*
 * AppState holds the Compose-observable navigation state and a set of daily counters kept through
 * Persisted* delegates, and decides whether a puzzle may start and which screen or sheet comes
 * next. tapGame picks a sheet. startSelectedGame or playAgain then check difficulty, free samples
 * and the play budget, and consume a play before opening the game. recordSolve stores the result
 * and routes to the win or challenge-result screen. refreshDay zeroes the counters once per day
 * key; init and onForeground both call it before syncing with the back end.
 */
package app.calmetec.dailylogic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.model.L
import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.model.SocialStore
import app.calmetec.dailylogic.model.StatsStore
import app.calmetec.dailylogic.model.dlTime
import app.calmetec.dailylogic.support.DeviceId
import app.calmetec.dailylogic.support.NotificationManager
import app.calmetec.dailylogic.support.SocialService
import app.calmetec.dailylogic.support.StoreManager
import app.calmetec.dailylogic.support.SupabaseService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Central app state. Owns stats/social/store and every gating rule.
 * All cross-cutting gating (play limits, hints, difficulty, sampling, sharing rewards) lives here.
 */
class AppState(val store: StoreManager, val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)) {

    // ---- Navigation ----
    var screen by mutableStateOf(Screen.HOME)
    var activeSheet by mutableStateOf<SheetKind?>(null)
    var activeGame by mutableStateOf(GameId.SUDOKU)
    var selectedDifficulty by mutableStateOf(Difficulty.EASY)
    var activeSeed by mutableStateOf(0uL)
    var toast by mutableStateOf<String?>(null)
    /**
     * Lets a delayed clear affect only the toast that scheduled it.
     */
    private var toastGeneration = 0

    fun go(s: Screen) { activeSheet = null; screen = s }
    /**
     * Each call bumps the generation, and the coroutine clears the toast after 2200 ms only if no
     * newer toast arrived. A toast shown 2000 ms after another is therefore not wiped 200 ms
     * later.
     */
    fun showToast(message: String) {
        toastGeneration++
        val gen = toastGeneration
        toast = message
        scope.launch { delay(2200); if (toastGeneration == gen) toast = null }
    }

    // ---- Subsystems ----
    val stats = StatsStore()
    val social = SocialStore()

    // ---- Daily limit state (persisted) ----
    var sharesToday by PersistedInt("dl.sharesToday")
    var challengesWonToday by PersistedInt("dl.challengesWonToday")
    var extraUsedToday by PersistedInt("dl.extraUsedToday")
    var usedHintToday by PersistedBool("dl.usedHintToday")
    var happyHourUsed by PersistedInt("dl.happyHourUsed")

    // ---- App onboarding / sampling ----
    var hasOnboarded by PersistedBool("dl.hasOnboarded")
    var sampledGames by PersistedStringSet("dl.sampledGames")

    // ---- UI preferences ----
    var uiLang by PersistedString("dl.lang", "system")
    var uiTheme by PersistedString("dl.theme", "system")
    var uiTextScale by PersistedDouble("dl.textScale", 1.0)
    var uiBoldText by PersistedBool("dl.boldText", false)
    var hapticsOn by PersistedBool("dl.hapticsOn", true)
    var soundOn by PersistedBool("dl.soundOn", false)

    // ---- Lifecycle / launch state ----
    var lastSolveSeconds by mutableStateOf(0)
    var lastSolveUsedHint by mutableStateOf(false)
    var hintsUsedThisGame by mutableStateOf(0)
    var activeChallengeID by mutableStateOf<String?>(null)
    var lastChallengeResult by mutableStateOf<SocialService.Challenge?>(null)
    var activeMatchID by mutableStateOf<String?>(null)
    var happyHourTick by mutableStateOf(0)   // bumped on foreground so Happy Hour state recomputes

    /**
     * Epoch milliseconds set in init; syncBackend only ever moves it earlier.
     */
    private var installMillis: Long = 0L
    val installDate: Date get() = Date(installMillis)

    val isPlus: Boolean get() = store.purchasedPlus

    /**
     * True only when game, difficulty and seed all match today's daily values, so a random seed
     * for the daily game and difficulty does not count.
     */
    val isDailyChallenge: Boolean
        get() = activeGame == DailySeed.dailyGame &&
                selectedDifficulty == DailySeed.dailyDifficulty &&
                activeSeed == DailySeed.seed(activeGame, selectedDifficulty)

    /**
     * Takes the larger of the recorded best and the current streak, so a running streak raises the
     * tier right away.
     */
    val bestStreak: Int get() = maxOf(stats.bestStreak, stats.streak)

    /**
     * Tiers are checked from the top down: a best streak of 8 gives 10 base plays, and a best
     * streak of 2 gives 2.
     */
    val tierBasePlays: Int
        get() = when {
            bestStreak >= 30 -> 20
            bestStreak >= 7 -> 10
            bestStreak >= 3 -> 3
            else -> 2
        }

    val mediumUnlocked: Boolean get() = isPlus || bestStreak >= 14

    // ---- Happy Hour (2 bonus plays during a one-hour window) ----

    /** Start of today's Happy Hour window, or null if there is none. */
    val happyHourStart: Date? get() = NotificationManager.todayHappyHourStart()
    /**
     * The window runs from start inclusive to start plus one hour exclusive; a null start means
     * there is no Happy Hour today.
     */
    val inHappyHour: Boolean
        get() { val s = happyHourStart ?: return false
            val now = System.currentTimeMillis()
            return now >= s.time && now < s.time + 3_600_000L }
    /**
     * With grant 2 and 1 used inside the window this gives 1; outside the window it is 0 even if
     * the grant was never used.
     */
    val happyHourRemaining: Int get() = if (inHappyHour) maxOf(0, happyHourGrant - happyHourUsed) else 0
    /**
     * Whole minutes left plus one, with a floor of 1: 1,830,000 ms remaining gives 30 + 1 = 31,
     * and the last seconds show 1.
     */
    val happyHourMinutesLeft: Int
        get() { if (!inHappyHour) return 0
            val s = happyHourStart ?: return 0
            val end = s.time + 3_600_000L
            return maxOf(1, ((end - System.currentTimeMillis()) / 60_000L).toInt() + 1) }

    /**
     * For free users the base is tier + shares + challenge wins − extra used, clamped at 0, plus
     * the unused Happy Hour grant. Tier 3, 1 share and 2 used give a base of 2; inside the window
     * with 1 of 2 bonus plays used, the total is 3.
     */
    val playsLeft: Int
        get() {
            if (isPlus) return Int.MAX_VALUE
            val base = maxOf(0, tierBasePlays + sharesToday + challengesWonToday - extraUsedToday)
            return happyHourRemaining + base
        }

    /**
     * Spends the Happy Hour grant first while the window is open; otherwise extraUsedToday grows,
     * which playsLeft subtracts from the base.
     */
    private fun consumeOnePlay() {
        if (inHappyHour && happyHourUsed < happyHourGrant) happyHourUsed += 1
        else extraUsedToday += 1
    }

    /** Called on app foreground — rolls the day, re-plans Happy Hour and refreshes remote data. */
    fun onForeground() {
        // The day roll runs first so the counters are reset before anything reads them; the tick
        // bump makes Happy Hour values recompute.
        refreshDay()
        NotificationManager.refreshSchedule()
        happyHourTick += 1
        syncBackend()
        scope.launch { social.refresh() }
    }

    /** Syncs this device with the back end and merges the remote best streak, sampled games and install date. */
    fun syncBackend() {
        // These values are captured before the launch, so the sync sends the state as of this
        // call.
        val did = DeviceId.value
        val install = installDate
        val best = bestStreak
        val samples = sampledGames.toList()
        scope.launch {
            // A null result ends the coroutine without merging anything.
            val state = SupabaseService.syncDevice(did, install, best, samples) ?: return@launch
            stats.mergeRemoteBestStreak(state.best_streak)
            // Union of local and remote samples, so no locally sampled game is dropped.
            sampledGames = sampledGames + state.sampled_games
            state.install_date?.let { iso ->
                val remote = parseIso(iso)
                // A remote install date is adopted only if it is earlier, and it is stored so the
                // next init loads it.
                if (remote != null && remote.time < installMillis) { installMillis = remote.time; Prefs.setLong("dl.installDate", installMillis) }
            }
        }
    }

    val solvedToday: Boolean get() = stats.solvedDays.contains(DailySeed.todayKey)
    val streak: Int get() = stats.streak
    val lastTimeString: String get() = dlTime(lastSolveSeconds)

    /** The "try any game free" sample rule: one easy free play per game. */
    fun isFreeSample(id: GameId, d: Difficulty): Boolean =
        !isPlus && d == Difficulty.EASY && !sampledGames.contains(id.raw)

    /**
     * Checks in order: Plus allows everything, then today's daily game and difficulty (even HARD),
     * then EASY always, MEDIUM by streak, HARD never.
     */
    fun allowsDifficulty(id: GameId, d: Difficulty): Boolean {
        if (isPlus) return true
        if (id == DailySeed.dailyGame && d == DailySeed.dailyDifficulty) return true
        return when (d) {
            Difficulty.EASY -> true
            Difficulty.MEDIUM -> mediumUnlocked
            Difficulty.HARD -> false
        }
    }

    /**
     * A locked MEDIUM shows the unlock rule; any other locked difficulty opens the paywall.
     */
    fun lockedDifficultyTapped(d: Difficulty) {
        if (d == Difficulty.MEDIUM) showToast(L("Medium unlocks at a 14-day streak · or Logic+"))
        else go(Screen.PAYWALL)
    }

    /** Tapping a game opens its intro sheet, or the "more plays" sheet when no plays are left. */
    fun tapGame(id: GameId) {
        // The daily game always opens its intro at the daily difficulty, without any play-limit
        // check. Other games open the MORE sheet for free users with no plays left whose easy
        // sample is used. Otherwise Plus users get the game's own difficulty and free users get
        // EASY.
        when {
            id == DailySeed.dailyGame -> {
                activeGame = id; selectedDifficulty = DailySeed.dailyDifficulty; activeSheet = SheetKind.GAME_INTRO
            }
            !isPlus && playsLeft <= 0 && !isFreeSample(id, Difficulty.EASY) -> activeSheet = SheetKind.MORE
            else -> {
                activeGame = id
                selectedDifficulty = if (isPlus) id.info.diff else Difficulty.EASY
                activeSheet = SheetKind.GAME_INTRO
            }
        }
    }

    /** Starts a play of the selected game + difficulty (runs the limits). */
    fun startSelectedGame() {
        // The difficulty gate runs before any seed or counter changes.
        if (!allowsDifficulty(activeGame, selectedDifficulty)) { go(Screen.PAYWALL); return }
        // Today's seed first, so isDailyChallenge tells whether this start is the daily challenge.
        activeSeed = DailySeed.seed(activeGame, selectedDifficulty)
        val sample = isFreeSample(activeGame, selectedDifficulty)
        // The daily challenge, Plus and free samples skip the budget; any other start needs
        // playsLeft above 0 and uses one play.
        if (!isDailyChallenge && !isPlus && !sample) {
            if (playsLeft <= 0) { activeSheet = SheetKind.MORE; return }
            consumeOnePlay()
        }
        // The sample is marked only after the checks pass, so each game's easy sample is spent
        // exactly once.
        if (sample) sampledGames = sampledGames + activeGame.raw
        // The daily challenge keeps today's fixed seed; every other start gets a random puzzle.
        activeSeed = if (isDailyChallenge) DailySeed.seed(activeGame, selectedDifficulty) else DailySeed.randomSeed()
        hintsUsedThisGame = 0
        stats.recordPlay(activeGame)
        go(Screen.GAME)
    }

    /** Post-game "Play again" — re-runs the just-played configuration with a fresh random puzzle. */
    fun playAgain() {
        // Unlike startSelectedGame, this skips the daily and sample exemptions, so every free
        // replay uses a play.
        if (!isPlus) {
            if (playsLeft <= 0) { activeSheet = SheetKind.MORE; return }
            consumeOnePlay()
        }
        activeSeed = DailySeed.randomSeed()
        hintsUsedThisGame = 0
        stats.recordPlay(activeGame)
        go(Screen.GAME)
    }

    /**
     * Plus users only log the share; free users also earn a play.
     */
    fun shareCompleted() {
        if (isPlus) stats.recordShare() else shareResultCompleted()
    }

    /**
     * Free users get one hint per game and later calls return false, while Plus users have no cap.
     * The per-game count is reset by every start function.
     */
    fun useHint(): Boolean {
        if (isPlus) { hintsUsedThisGame += 1; usedHintToday = true; return true }
        if (hintsUsedThisGame >= 1) return false
        hintsUsedThisGame += 1; usedHintToday = true; return true
    }

    /**
     * In the challenge branch the ID is cleared first so the solve is not counted twice. The solve
     * is recorded as non-daily, and the result screen opens at once while lastChallengeResult
     * stays null until submitTime returns.
     */
    fun recordSolve(seconds: Int, usedHint: Boolean, errors: Int) {
        lastSolveSeconds = seconds
        lastSolveUsedHint = usedHint
        val cid = activeChallengeID
        if (cid != null) {
            activeChallengeID = null
            lastChallengeResult = null
            stats.recordSolve(activeGame, seconds, hintsUsedThisGame, errors, false)
            go(Screen.CHALLENGE_RESULT)
            scope.launch { lastChallengeResult = social.submitTime(cid, seconds) }
            return
        }
        // The stored hint count comes from hintsUsedThisGame, not the usedHint argument.
        stats.recordSolve(activeGame, seconds, hintsUsedThisGame, errors, isDailyChallenge)
        go(Screen.WIN)
    }

    /**
     * Sets the given seed directly and applies no difficulty gate or play budget.
     */
    fun startChallenge(id: String, game: GameId, difficulty: Difficulty, seed: ULong) {
        activeChallengeID = id; activeGame = game; selectedDifficulty = difficulty
        activeSeed = seed; hintsUsedThisGame = 0
        stats.recordPlay(game)
        activeSheet = null
        go(Screen.GAME)
    }

    /** Version gate: only puzzles from a compatible engine are playable. */
    fun challengePlayable(engineVersion: Int) = engineVersion == 4

    /** Makes the given match active and opens the match screen. */
    fun startMatch(id: String) { activeMatchID = id; activeSheet = null; go(Screen.MATCH) }

    /** Share reward: +1 play for today. */
    fun shareResultCompleted() {
        // sharesToday feeds the playsLeft base, so each share adds one play until the day rolls.
        sharesToday += 1
        stats.recordShare()
        showToast(L("+1 puzzle unlocked for today"))
    }

    /** A won challenge grants +1 play for today. */
    fun challengeWon() {
        // Adds one play to today's base the same way shares do.
        challengesWonToday += 1
        showToast(L("Challenge passed · +1 puzzle today"))
    }

    fun subscriptionActivated() { go(Screen.HOME); showToast(L("Welcome to Logic+")) }

    // ---- Onboarding state machine ----
    fun completeOnboarding() { hasOnboarded = true; go(Screen.HOME) }
    fun replayIntro() { hasOnboarded = false; go(Screen.ONBOARDING) }

    /** Day-roll reset of the daily limit counters. */
    fun refreshDay() {
        val key = DailySeed.todayKey
        // Repeat calls on the same day return here, keeping the counters; the first call of a new
        // day stores the key and zeroes every daily counter.
        if (Prefs.getString("dl.lastActiveDay") == key) return
        Prefs.setString("dl.lastActiveDay", key)
        sharesToday = 0; challengesWonToday = 0; extraUsedToday = 0
        usedHintToday = false; happyHourUsed = 0
    }

    /**
     * installMillis is set before syncBackend so the sync sends the real install date, and
     * refreshDay runs before any limit is read.
     */
    init {
        // The install date is stored once and reused on later launches.
        installMillis = if (Prefs.has("dl.installDate")) Prefs.getLong("dl.installDate")
        else { val now = System.currentTimeMillis(); Prefs.setLong("dl.installDate", now); now }

        activeGame = DailySeed.dailyGame
        selectedDifficulty = DailySeed.dailyDifficulty

        // First run goes straight to onboarding.
        screen = if (hasOnboarded) Screen.HOME else Screen.ONBOARDING
        refreshDay()

        // Plan today's Happy Hour window.
        NotificationManager.refreshSchedule()
        syncBackend()
    }

    companion object {
        /**
         * Bonus plays per Happy Hour window, used by happyHourRemaining and consumeOnePlay.
         */
        const val happyHourGrant = 2

        /**
         * Reads only the first 19 characters as UTC, so fractional seconds and any offset are
         * ignored; a parse failure gives null.
         */
        private fun parseIso(iso: String): Date? = runCatching {
            val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            f.timeZone = TimeZone.getTimeZone("UTC")
            f.parse(iso.take(19))
        }.getOrNull()
    }
}
