package app.calmetec.dailylogic.screens

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.Screen
import app.calmetec.dailylogic.SheetKind
import app.calmetec.dailylogic.Ui
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId
import app.calmetec.dailylogic.support.SocialService
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Friends, friend challenges and Reversi matches, against the social stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SocialTest {
    /** Another player: a second device id posting to the same RPCs. */
    private class Player(name: String) {
        val device = UUID.randomUUID().toString()
        var secret: Any = JSONObject.NULL
        val code: String

        init {
            val p = JSONArray(call("dl_set_profile", "p_username" to name, "p_avatar" to 3)).getJSONObject(0)
            secret = p.getString("out_secret"); code = p.getString("friend_code")
        }

        fun call(rpc: String, vararg args: Pair<String, Any>): String = runBlocking {
            val body = JSONObject().put("p_device_id", device).put("p_secret", secret)
            args.forEach { (k, v) -> body.put(k, v) }
            SocialService.rpc(rpc, body)
        }!!
    }

    private fun until(what: String, cond: () -> Boolean) {
        repeat(400) { if (cond()) return; Ui.idleFor(50); Thread.sleep(5) }
        error("no $what in ${Ui.texts()}")
    }

    /** Clicks each text in turn, once it is shown (a sheet's window recomposes on its own frames). */
    private fun click(vararg texts: String) = texts.forEach { t -> until(t) { Ui.has(t) }; Ui.click(t) }

    private fun hub(app: AppState) {
        app.activeSheet = null; Ui.idle()
        app.activeSheet = SheetKind.SOCIAL; Ui.idle()
    }

    /** A profile for the app's player and accepted friendships with [others], through the store. */
    private fun befriend(app: AppState, vararg others: Player) = runBlocking {
        assertTrue(app.social.saveProfile("Ada", 1))
        others.forEach {
            assertEquals("pending", app.social.addFriend(it.code))
            it.call("dl_accept_friend", "p_code" to app.social.profile!!.friend_code)
        }
        app.social.refresh()
    }

    @Test
    fun profileAddAcceptBlockReportAndDelete() {
        val app = Ui.app(Ui.start(onboarded = true))
        hub(app)
        click("Create your profile")
        until("the profile sheet") { Ui.has("Pick an avatar") }
        Ui.type("Ada Lovelace")
        click("Save")
        until("friend code") { app.social.profile?.friend_code?.let { Ui.has(it) } == true }
        val mine = app.social.profile!!.friend_code

        // The app adds Bob by his code and Bob accepts; Cleo adds the app and the app accepts.
        val bob = Player("Bob")
        val cleo = Player("Cleo")
        Ui.type(bob.code)
        click("Add by code")
        until("request sent") { Ui.has("Request sent") }
        assertEquals("\"ok\"", bob.call("dl_accept_friend", "p_code" to mine))
        cleo.call("dl_add_friend", "p_code" to mine)
        hub(app)
        until("Cleo's request") { Ui.has("wants to be friends") }
        click("Accept")
        until("both friends") { app.social.acceptedFriends.map { it.username }.sorted() == listOf("Bob", "Cleo") }
        assertTrue(JSONArray(cleo.call("dl_list_friends")).getJSONObject(0).getString("status") == "accepted")

        // Report, then block, Bob from his row's menu.
        click("Bob", "Report", "Spam")
        until("report thanks") { Ui.has("we'll take a look") }
        click("Bob", "Block")
        until("Bob blocked") { !Ui.has("Bob") }
        assertEquals("\"not_found\"", bob.call("dl_add_friend", "p_code" to mine))

        // Deleting the account from settings removes the player from the back end too.
        app.activeSheet = SheetKind.SETTINGS; Ui.idleFor(500)
        click("Delete my account & data", "Delete")
        until("account deleted") { Ui.has("Your account was deleted") }
        assertEquals(null, app.social.profile)
        assertEquals(0, JSONArray(cleo.call("dl_list_friends")).length())
    }

    @Test
    fun challengeSentPlayedAndResultShown() {
        val app = Ui.app(Ui.start(onboarded = true))
        val bob = Player("Bob")
        val cleo = Player("Cleo")
        befriend(app, bob, cleo)

        hub(app)
        click("Bob", "Challenge", "Challenge Bob", "Futoshiki", "Medium", "Send & play")
        until("the game") { app.screen == Screen.GAME }
        assertEquals(GameId.FUTOSHIKI to Difficulty.MEDIUM, app.activeGame to app.selectedDifficulty)
        val sent = JSONArray(bob.call("dl_list_challenges")).getJSONObject(0)
        assertEquals(app.activeChallengeID, sent.getString("id"))
        assertEquals(app.activeSeed, sent.getString("seed").toULong())

        // Bob plays it in 5 minutes; the app's player solves it in 42 seconds.
        bob.call("dl_submit_time", "p_challenge_id" to sent.getString("id"), "p_seconds" to 300, "p_engine_version" to 4)
        app.recordSolve(42, false, 0)
        until("the verdict") { app.screen == Screen.CHALLENGE_RESULT && Ui.has("You won!") }

        // Incoming: Cleo's challenge is played from the hub; one from a newer engine is not.
        val seed = JSONArray(cleo.call("dl_create_challenge", "p_code" to app.social.profile!!.friend_code,
            "p_game_id" to "sudoku", "p_difficulty" to "Easy", "p_engine_version" to 4)).getJSONObject(0).getString("seed")
        hub(app)
        until("Cleo's challenge") { Ui.has("vs Cleo") }
        click("vs Cleo")
        assertEquals(Screen.GAME, app.screen)
        assertEquals(seed.toULong() to GameId.SUDOKU, app.activeSeed to app.activeGame)

        val dan = Player("Dan")
        befriend(app, dan)
        dan.call("dl_create_challenge", "p_code" to app.social.profile!!.friend_code,
            "p_game_id" to "sudoku", "p_difficulty" to "Easy", "p_engine_version" to 5)
        hub(app)
        until("Dan's challenge") { Ui.has("vs Dan") }
        click("vs Dan")
        assertTrue(Ui.has("Update the app to play this challenge"))
    }

    @Test
    fun reversiInviteAcceptedMovePlayedAndLeavingForfeits() {
        val app = Ui.app(Ui.start(onboarded = true))
        val bob = Player("Bob")
        befriend(app, bob)

        hub(app)
        click("Bob", "Reversi (live)")
        until("the invite") { app.screen == Screen.MATCH && Ui.has("to accept") }
        val id = app.activeMatchID!!
        assertEquals("\"ok\"", bob.call("dl_accept_match", "p_match_id" to id))
        until("the app's turn") { Ui.has("Your turn") }

        // The inviter plays black: cell 19 (row 2, column 3) flips 27.
        tapCell(2, 3)
        until("Bob's turn") { Ui.has("Bob's turn") }
        val m = JSONArray(bob.call("dl_get_match", "p_match_id" to id)).getJSONObject(0)
        assertTrue(m.getBoolean("my_turn"))
        assertEquals(1 to 1, m.getJSONArray("board").getInt(19) to m.getJSONArray("board").getInt(27))

        // Leaving the active match by the back arrow (the screen's first clickable) forfeits it.
        Ui.roots().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!()
        until("home") { app.screen == Screen.HOME }; Ui.idleFor(1000)
        val left = JSONArray(bob.call("dl_get_match", "p_match_id" to id)).getJSONObject(0)
        assertEquals("abandoned" to "me", left.getString("status") to left.getString("outcome"))
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    // Without a drawn frame here Compose lays out changed content only when asked.
    private fun bounds(text: String): Rect = Ui.roots().onEach { it.measureAndLayoutForTest() }
        .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        .last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true }.boundsInRoot

    /** Touches a board cell: the board fills the space between the turn banner and Resign, centred. */
    private fun tapCell(row: Int, col: Int) {
        val view = Ui.roots().first().view
        val dp = view.resources.displayMetrics.density
        val banner = bounds("Your turn")
        val top = banner.bottom + 26 * dp            // banner padding 10, column spacing 16
        val bottom = bounds("Resign").top - 29 * dp  // button padding 13, column spacing 16
        val left = 20 * dp
        val width = view.width - 40 * dp
        val side = minOf(width, bottom - top)
        val x = left + (width - side) / 2 + (col + 0.5f) * side / 8
        val y = top + (bottom - top - side) / 2 + (row + 0.5f) * side / 8
        Ui.touch(view, x, y)
    }
}
