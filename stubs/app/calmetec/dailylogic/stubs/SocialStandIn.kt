/*
 * STAND-IN, NOT THE REAL SERVICE. A plain local stand-in for the hosted social back end
 * (https://social.example/supabase) that SocialService and SupabaseService post to. That back end
 * is a game server that is not rebuilt here: this small HTTP server (the JDK's
 * com.sun.net.httpserver, on 127.0.0.1 only) answers the same RPCs, POST <base>/rpc/<name>, in the
 * JSON shapes of SocialService's wire types and with the result words their callers read, from
 * state kept in memory per device id and secret. It is lost when the server stops.
 *
 * Start it in-process with SocialStandIn.start() (an ephemeral port) or start(port): it sets
 * the system property dailylogic.socialBaseUrl, which SocialService reads as its base URL, so start
 * it before the app makes its first call. A second player is just another device id posting to
 * the same RPCs.
 */
package app.calmetec.dailylogic.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Serves JSON RPCs on a loopback HttpServer: handle takes the name after /rpc/, parses the body as
 * a JSON object and runs rpc while holding this instance's lock, so one request at a time touches
 * the in-memory maps and lists. Callers are matched by p_device_id and p_secret; the secret is
 * issued once, when dl_set_profile first sees a device id. Friend codes find players, links
 * between two device ids carry pending, accepted or blocked, and challenges and matches are
 * created only between accepted friends. An unknown name gives 404 with unknown_rpc; an exception
 * while parsing or running the RPC gives 400 with bad_request.
 */
class SocialStandIn private constructor(private val server: HttpServer) {

    /** What SocialService's base URL is set to; the app appends /rpc/<name>. */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
        if (System.getProperty(PROPERTY) == baseUrl) System.clearProperty(PROPERTY)
    }

    // ---- In-memory state ----

    private class Player(val deviceId: String, val secret: String, var code: String,
                         var username: String, var avatar: Int, var lastSeen: Long)
    /** from asked to; status pending, accepted or blocked (from blocked to). */
    private class Link(val from: String, val to: String, var status: String)
    private class Challenge(val id: String, val sender: String, val receiver: String, val gameId: String,
                            val difficulty: String, val seed: String, val engineVersion: Int,
                            val createdAt: String) {
        val seconds = HashMap<String, Int>()
    }
    /** The inviter plays black (1) and moves first; winner is a device id or "tie". */
    private class Match(val id: String, val inviter: String, val invitee: String) {
        var board: List<Int> = List(64) { i -> when (i) { 27, 36 -> 2; 28, 35 -> 1; else -> 0 } }
        var status = "invited"
        var turn = inviter
        var winner: String? = null
        var version = 1
        fun other(me: String) = if (me == inviter) invitee else inviter
    }
    private class Device(var installDate: String, var bestStreak: Int, val sampled: MutableSet<String>)

    private val players = HashMap<String, Player>()
    private val links = ArrayList<Link>()
    private val challenges = LinkedHashMap<String, Challenge>()
    private val matches = LinkedHashMap<String, Match>()
    private val reports = ArrayList<Triple<String, String, String>>()
    private val devices = HashMap<String, Device>()

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val name = ex.requestURI.path.substringAfter("/rpc/")
        val (status, reply) = try {
            val p = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
            synchronized(this) { rpc(name, p) }?.let { 200 to it } ?: (404 to JsonPrimitive("unknown_rpc"))
        } catch (e: Exception) {
            400 to JsonPrimitive("bad_request")
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    private fun JsonObject.int(k: String): Int? = (this[k] as? JsonPrimitive)?.intOrNull
    private fun word(w: String) = JsonPrimitive(w)
    private fun rows(vararg r: JsonObject) = JsonArray(r.toList())
    private val now get() = System.currentTimeMillis()

    /** The calling player when device id and secret match. */
    private fun caller(p: JsonObject): Player? {
        val me = players[p.str("p_device_id")] ?: return null
        if (me.secret != p.str("p_secret")) return null
        me.lastSeen = now
        return me
    }

    private fun byCode(code: String?): Player? = players.values.firstOrNull { it.code == code?.trim()?.uppercase() }

    private fun newCode(): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val c = String(CharArray(8) { alphabet[Random.nextInt(alphabet.length)] })
            if (players.values.none { it.code == c }) return c
        }
    }

    private fun linkBetween(a: String, b: String) =
        links.firstOrNull { (it.from == a && it.to == b) || (it.from == b && it.to == a) }

    private fun friends(a: Player, b: Player) = linkBetween(a.deviceId, b.deviceId)?.status == "accepted"

    private fun profile(pl: Player, outSecret: String?) = buildJsonObject {
        put("friend_code", pl.code); put("username", pl.username); put("avatar", pl.avatar)
        put("banned", false); put("out_secret", outSecret)
    }

    private fun card(pl: Player) = buildJsonObject {
        put("friend_code", pl.code); put("username", pl.username); put("avatar", pl.avatar)
    }

    private fun challengeRow(c: Challenge, me: String): JsonObject {
        val other = players[if (me == c.sender) c.receiver else c.sender]
        val mine = c.seconds[me]
        val theirs = c.seconds[other?.deviceId]
        val outcome = when {
            mine == null || theirs == null -> "pending"
            mine < theirs -> "won"
            mine > theirs -> "lost"
            else -> "tie"
        }
        return buildJsonObject {
            put("id", c.id); put("role", if (me == c.sender) "sender" else "receiver")
            put("friend_code", other?.code ?: ""); put("username", other?.username ?: "")
            put("avatar", other?.avatar ?: 0)
            put("game_id", c.gameId); put("difficulty", c.difficulty); put("seed", c.seed)
            put("engine_version", c.engineVersion)
            put("my_seconds", mine); put("their_seconds", theirs)
            put("outcome", outcome); put("status", if (outcome == "pending") "pending" else "done")
            put("created_at", c.createdAt)
        }
    }

    private fun outcomeFor(m: Match, me: String): String? = when (m.winner) {
        null -> null
        "tie" -> "tie"
        me -> "me"
        else -> "them"
    }

    private fun matchState(m: Match, me: String): JsonObject {
        val opp = players[m.other(me)]
        return buildJsonObject {
            put("board", JsonArray(m.board.map { JsonPrimitive(it) }))
            put("my_turn", m.status == "active" && m.turn == me)
            put("my_color", if (me == m.inviter) 1 else 2)
            put("status", m.status); put("outcome", outcomeFor(m, me))
            put("opp_code", opp?.code ?: ""); put("opp_name", opp?.username ?: "")
            put("opp_avatar", opp?.avatar ?: 0)
            put("opp_online", opp != null && now - opp.lastSeen < ONLINE_MS)
            put("version", m.version)
        }
    }

    private fun matchItem(m: Match, me: String): JsonObject {
        val opp = players[m.other(me)]
        return buildJsonObject {
            put("id", m.id); put("role", if (me == m.inviter) "inviter" else "invitee")
            put("status", m.status)
            put("opp_code", opp?.code ?: ""); put("opp_name", opp?.username ?: "")
            put("opp_avatar", opp?.avatar ?: 0)
            put("my_turn", m.status == "active" && m.turn == me)
            put("incoming_invite", m.status == "invited" && me == m.invitee)
        }
    }

    /** The reply of one RPC, or null for a name the back end does not have. */
    private fun rpc(name: String, p: JsonObject): JsonElement? {
        val me = caller(p)
        val unauthorized = word("unauthorized")
        return when (name) {
            "dl_set_profile" -> {
                val id = p.str("p_device_id") ?: return rows()
                val username = p.str("p_username") ?: ""
                val avatar = p.int("p_avatar") ?: 0
                val existing = players[id]
                when {
                    existing == null -> {
                        val pl = Player(id, UUID.randomUUID().toString(), newCode(), username, avatar, now)
                        players[id] = pl
                        rows(profile(pl, pl.secret))
                    }
                    me == null -> rows()
                    else -> { me.username = username; me.avatar = avatar; rows(profile(me, null)) }
                }
            }
            "dl_get_profile" -> me?.let { rows(profile(it, null)) } ?: rows()
            "dl_find_by_code" -> byCode(p.str("p_code"))?.let { rows(card(it)) } ?: rows()
            "dl_regenerate_friend_code" -> me?.let { it.code = newCode(); word(it.code) } ?: unauthorized
            "dl_add_friend" -> {
                me ?: return unauthorized
                val other = byCode(p.str("p_code"))
                val link = other?.let { linkBetween(me.deviceId, it.deviceId) }
                word(when {
                    other == null -> "not_found"
                    other === me -> "self"
                    link?.status == "blocked" -> "not_found"
                    link != null -> "exists"
                    else -> { links += Link(me.deviceId, other.deviceId, "pending"); "pending" }
                })
            }
            "dl_accept_friend" -> {
                me ?: return unauthorized
                val other = byCode(p.str("p_code"))
                val link = links.firstOrNull { it.from == other?.deviceId && it.to == me.deviceId && it.status == "pending" }
                if (link == null) word("not_found") else { link.status = "accepted"; word("ok") }
            }
            "dl_remove_friend" -> {
                me ?: return unauthorized
                val other = byCode(p.str("p_code")) ?: return word("not_found")
                val link = linkBetween(me.deviceId, other.deviceId)?.takeIf { it.status != "blocked" }
                if (link == null) word("not_found") else { links.remove(link); word("ok") }
            }
            "dl_block_friend" -> {
                me ?: return unauthorized
                val other = byCode(p.str("p_code")) ?: return word("not_found")
                links.removeAll { (it.from == me.deviceId && it.to == other.deviceId) || (it.from == other.deviceId && it.to == me.deviceId) }
                links += Link(me.deviceId, other.deviceId, "blocked")
                word("ok")
            }
            "dl_report_user" -> {
                me ?: return unauthorized
                val other = byCode(p.str("p_code")) ?: return word("not_found")
                reports += Triple(me.deviceId, other.deviceId, p.str("p_reason") ?: "")
                word("ok")
            }
            "dl_list_friends" -> {
                me ?: return rows()
                JsonArray(links.filter { (it.from == me.deviceId || it.to == me.deviceId) && it.status != "blocked" }
                    .mapNotNull { l ->
                        val other = players[if (l.from == me.deviceId) l.to else l.from] ?: return@mapNotNull null
                        buildJsonObject {
                            put("friend_code", other.code); put("username", other.username); put("avatar", other.avatar)
                            put("status", l.status); put("incoming", l.status == "pending" && l.to == me.deviceId)
                        }
                    })
            }
            "dl_delete_account" -> {
                me ?: return unauthorized
                val id = me.deviceId
                players.remove(id)
                links.removeAll { it.from == id || it.to == id }
                challenges.values.removeAll { it.sender == id || it.receiver == id }
                matches.values.removeAll { it.inviter == id || it.invitee == id }
                word("deleted")
            }
            "dl_create_challenge" -> {
                me ?: return rows(buildJsonObject { put("result", "unauthorized") })
                val other = byCode(p.str("p_code")) ?: return rows(buildJsonObject { put("result", "not_found") })
                if (!friends(me, other)) return rows(buildJsonObject { put("result", "not_friends") })
                val c = Challenge(UUID.randomUUID().toString(), me.deviceId, other.deviceId,
                    p.str("p_game_id") ?: "", p.str("p_difficulty") ?: "",
                    Random.nextLong(0, Long.MAX_VALUE).toString(), p.int("p_engine_version") ?: 0,
                    Instant.now().toString())
                challenges[c.id] = c
                rows(buildJsonObject {
                    put("id", c.id); put("seed", c.seed); put("game_id", c.gameId)
                    put("difficulty", c.difficulty); put("engine_version", c.engineVersion); put("result", "ok")
                })
            }
            "dl_submit_time" -> {
                me ?: return unauthorized
                val c = challenges[p.str("p_challenge_id")]
                    ?.takeIf { it.sender == me.deviceId || it.receiver == me.deviceId } ?: return word("not_found")
                val seconds = p.int("p_seconds") ?: return word("bad_request")
                word(when {
                    p.int("p_engine_version") != c.engineVersion -> "version_mismatch"
                    c.seconds.containsKey(me.deviceId) -> "already_submitted"
                    else -> { c.seconds[me.deviceId] = seconds; "ok" }
                })
            }
            "dl_list_challenges" -> {
                me ?: return rows()
                JsonArray(challenges.values.filter { it.sender == me.deviceId || it.receiver == me.deviceId }
                    .reversed().map { challengeRow(it, me.deviceId) })
            }
            "dl_create_match" -> {
                me ?: return rows(buildJsonObject { put("result", "unauthorized") })
                val other = byCode(p.str("p_code")) ?: return rows(buildJsonObject { put("result", "not_found") })
                if (!friends(me, other)) return rows(buildJsonObject { put("result", "not_friends") })
                val m = Match(UUID.randomUUID().toString(), me.deviceId, other.deviceId)
                matches[m.id] = m
                rows(buildJsonObject { put("id", m.id); put("result", "ok") })
            }
            "dl_get_match" -> {
                me ?: return rows()
                val m = myMatch(p, me) ?: return rows()
                rows(matchState(m, me.deviceId))
            }
            "dl_accept_match", "dl_decline_match", "dl_cancel_invite", "dl_forfeit_match", "dl_claim_abandon" -> {
                me ?: return unauthorized
                val m = myMatch(p, me) ?: return word("not_found")
                val opp = players[m.other(me.deviceId)]
                word(when (name) {
                    "dl_accept_match", "dl_decline_match" -> when {
                        m.invitee != me.deviceId || m.status != "invited" -> "invalid_state"
                        name == "dl_accept_match" -> { m.status = "active"; m.version++; "ok" }
                        else -> { m.status = "declined"; m.version++; "ok" }
                    }
                    "dl_cancel_invite" ->
                        if (m.inviter != me.deviceId || m.status != "invited") "invalid_state"
                        else { matches.remove(m.id); "ok" }
                    "dl_forfeit_match" ->
                        if (m.status != "active") "invalid_state"
                        else { m.status = "abandoned"; m.winner = m.other(me.deviceId); m.version++; "ok" }
                    else -> when {
                        m.status != "active" -> "invalid_state"
                        opp != null && now - opp.lastSeen < ABANDON_MS -> "opponent_active"
                        else -> { m.status = "abandoned"; m.winner = me.deviceId; m.version++; "ok" }
                    }
                })
            }
            "dl_match_move" -> {
                me ?: return unauthorized
                val m = myMatch(p, me) ?: return word("not_found")
                val outcome = p.str("p_outcome")
                val board = (p["p_new_state"] as? JsonObject)?.get("board")?.jsonArray
                    ?.map { (it as JsonPrimitive).intOrNull ?: 0 }
                word(when {
                    m.status != "active" -> "invalid_state"
                    p.int("p_version") != m.version -> "stale"
                    // Resigning ("them") is allowed on either turn; a move or a game end is not.
                    m.turn != me.deviceId && outcome != "them" -> "not_your_turn"
                    board == null || board.size != 64 -> "bad_request"
                    else -> {
                        m.board = board
                        m.version++
                        val mine = (p["p_next_is_mine"] as? JsonPrimitive)?.booleanOrNull == true
                        m.turn = if (mine) me.deviceId else m.other(me.deviceId)
                        if (outcome != null) {
                            m.status = "finished"
                            m.winner = when (outcome) { "me" -> me.deviceId; "them" -> m.other(me.deviceId); else -> "tie" }
                        }
                        "ok"
                    }
                })
            }
            "dl_list_matches" -> {
                me ?: return rows()
                JsonArray(matches.values.filter { it.inviter == me.deviceId || it.invitee == me.deviceId }
                    .reversed().map { matchItem(it, me.deviceId) })
            }
            "dl_sync_device" -> {
                val id = p.str("p_device_id") ?: return rows()
                val install = p.str("p_install_date") ?: Instant.now().toString()
                val sampled = (p["p_sampled_games"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
                val d = devices.getOrPut(id) { Device(install, 0, mutableSetOf()) }
                // Same-format ISO strings compare as dates; the earliest install wins.
                if (install.take(19) < d.installDate.take(19)) d.installDate = install
                d.bestStreak = maxOf(d.bestStreak, p.int("p_best_streak") ?: 0)
                d.sampled += sampled
                rows(buildJsonObject {
                    put("best_streak", d.bestStreak)
                    put("sampled_games", JsonArray(d.sampled.map { JsonPrimitive(it) }))
                    put("install_date", d.installDate)
                })
            }
            else -> null
        }
    }

    private fun myMatch(p: JsonObject, me: Player): Match? =
        matches[p.str("p_match_id")]?.takeIf { it.inviter == me.deviceId || it.invitee == me.deviceId }

    companion object {
        /** The system property SocialService reads its base URL from. */
        const val PROPERTY = "dailylogic.socialBaseUrl"
        private const val ONLINE_MS = 30_000L
        private const val ABANDON_MS = 120_000L

        /** Starts the stand-in on 127.0.0.1 (port 0: any free port) and points the app at it. */
        fun start(port: Int = 0): SocialStandIn {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val stub = SocialStandIn(server)
            server.createContext("/rpc/") { stub.handle(it) }
            server.start()
            System.setProperty(PROPERTY, stub.baseUrl)
            return stub
        }
    }
}
