package app.calmetec.dailylogic.support

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object SocialService {

    private val baseURL: String get() = System.getProperty("dailylogic.socialBaseUrl") ?: "https://social.example/supabase"
    private const val anonKey = "YOUR_SUPABASE_ANON_KEY"

    /**
     * Unknown reply fields are ignored, so the server can add columns without breaking decoding. A
     * missing field without a default still fails the whole decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /// Short calls, bounded by a 12 second call timeout.
    private val client = OkHttpClient.Builder()
        .callTimeout(12, TimeUnit.SECONDS)
        .build()

    /**
     * Read on every access, so each request carries the current DeviceId.value.
     */
    private val deviceId: String
        get() = DeviceId.value

    /**
     * Read on every access, so a secret stored by setProfile is used by the very next call.
     */
    private val secret: String?
        get() = SocialSecret.value

    // MARK: - Wire types

    @Serializable
    data class Profile(
        val friend_code: String,
        val username: String,
        val avatar: Int,
        val banned: Boolean = false,
        val out_secret: String? = null
    )

    @Serializable
    data class PublicCard(
        val friend_code: String,
        val username: String,
        val avatar: Int
    )

    @Serializable
    data class Friend(
        val friend_code: String,
        val username: String,
        val avatar: Int,
        val status: String,
        val incoming: Boolean
    )

    /** A challenge row. */
    @Serializable
    data class Challenge(
        val id: String,
        val role: String,
        val friend_code: String,
        val username: String,
        val avatar: Int,
        val game_id: String,
        val difficulty: String,
        /** Seed as a decimal string; see engineSeed. */
        val seed: String,
        val engine_version: Int,
        /** The caller's own solve time. Null until they play. */
        val my_seconds: Int? = null,
        /** The friend's solve time. */
        val their_seconds: Int? = null,
        val outcome: String,
        val status: String,
        val created_at: String
    ) {
        /// The seed as a ULong. A malformed one degrades to 0 rather than throwing.
        val engineSeed: ULong get() = (seed.toLongOrNull() ?: 0L).toULong()
        /// True while the challenge is pending and the caller has not played yet.
        val needsMyPlay: Boolean get() = my_seconds == null && status == "pending"
    }

    /// Reply row of dl_create_challenge.
    @Serializable
    data class CreatedChallenge(
        val id: String? = null,
        val seed: String? = null,
        val game_id: String? = null,
        val difficulty: String? = null,
        val engine_version: Int? = null,
        val result: String
    )

    // MARK: - RPCs

    suspend fun setProfile(username: String, avatar: Int): Profile? {
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_username", username)
            put("p_avatar", avatar)
            // The secret may still be null on a first call, which sends p_secret as a JSON null;
            // the server's reply may then carry out_secret.
            putSecret(secret)
        }
        val v = rpc("dl_set_profile", p) ?: return null
        val profile = rows<Profile>(v).firstOrNull() ?: return null
        // Persist a secret handed back by the server. Never log it.
        val minted = profile.out_secret
        /**
         * Only a non-empty secret replaces the stored one; a reply without out_secret keeps the
         * current secret rather than wiping it.
         */
        if (!minted.isNullOrEmpty()) SocialSecret.value = minted
        return profile
    }

    suspend fun getProfile(): Profile? {
        // Unlike setProfile, reading a profile needs an existing secret; without one no request is
        // sent.
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_secret", s)
        }
        // The elvis return inside the argument leaves the function with null when the call fails,
        // before rows is reached.
        return rows<Profile>(rpc("dl_get_profile", p) ?: return null).firstOrNull()
    }

    suspend fun findByCode(code: String): PublicCard? {
        // The lookup sends only the code, with no device id or secret, so it works before a
        // profile exists and returns just the public card fields.
        val p = JSONObject().apply { put("p_code", code) }
        return rows<PublicCard>(rpc("dl_find_by_code", p) ?: return null).firstOrNull()
    }

    /// Rotate the caller's own friend code server side.
    /// Returns the server's reply, or null without a secret or on failure.
    suspend fun regenerateFriendCode(): String? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            putSecret(s)
        }
        return scalar(rpc("dl_regenerate_friend_code", p))
    }

    /// Add by friend code. Returns the server's result string, or null
    /// without a secret or on failure.
    suspend fun addFriend(code: String): String? {
        val s = secret ?: return null
        return scalar(rpc("dl_add_friend", JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_code", code)
        }))
    }

    /// Accept an incoming request. Returns the server's result string or null.
    suspend fun acceptFriend(code: String): String? {
        val s = secret ?: return null
        return scalar(rpc("dl_accept_friend", JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_code", code)
        }))
    }

    /// Remove a friend. Returns the server's result string or null.
    suspend fun removeFriend(code: String): String? {
        val s = secret ?: return null
        return scalar(rpc("dl_remove_friend", JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_code", code)
        }))
    }

    /// Block a friend. Returns the server's result string or null.
    suspend fun blockFriend(code: String): String? {
        val s = secret ?: return null
        return scalar(rpc("dl_block_friend", JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_code", code)
        }))
    }

    /// Report a user. Returns the server's result string, or null on a failed call.
    suspend fun reportUser(code: String, reason: String): String? {
        val s = secret ?: return null
        return scalar(rpc("dl_report_user", JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s)
            put("p_code", code); put("p_reason", reason)
        }))
    }

    /**
     * Without a secret, or on any failure, the result is an empty list, the same as having no
     * friends.
     */
    suspend fun listFriends(): List<Friend> {
        val s = secret ?: return emptyList()
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_secret", s)
        }
        return rows(rpc("dl_list_friends", p))
    }

    /// Delete the account server side. True when the server answers `deleted`.
    suspend fun deleteAccount(): Boolean {
        // Returning true without a secret lets account deletion finish on a device that never
        // registered, since no server call can be made without one.
        val s = secret ?: return true // no secret == nothing of theirs. Job done.
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            putSecret(s)
        }
        val r = rpc("dl_delete_account", p)?.let(::scalar)
        // The local secret is cleared only on a confirmed "deleted"; any other reply or a failure
        // keeps it so the call can be retried.
        if (r == "deleted") SocialSecret.value = null
        return r == "deleted"
    }

    /// Create a challenge. Returns the first reply row, or null without a secret or on failure.
    suspend fun createChallenge(
        code: String,
        gameId: String,
        difficulty: String
    ): CreatedChallenge? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_code", code)
            put("p_game_id", gameId)
            put("p_difficulty", difficulty)
            // The engine version is fixed at 4 here and in submitTime; both must change together
            // or the server receives mismatched versions for one challenge.
            put("p_engine_version", 4)
            putSecret(s)
        }
        return rows<CreatedChallenge>(rpc("dl_create_challenge", p) ?: return null).firstOrNull()
    }

    /** Submits the caller's solve time. Returns the server's result string, or null on failure. */
    suspend fun submitTime(challengeId: String, seconds: Int): String? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_challenge_id", challengeId)
            put("p_engine_version", 4)
            put("p_seconds", seconds)
            putSecret(s)
        }
        return scalar(rpc("dl_submit_time", p))
    }

    /// The caller's challenges.
    suspend fun listChallenges(): List<Challenge> {
        val s = secret ?: return emptyList()
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            putSecret(s)
        }
        return rows(rpc("dl_list_challenges", p))
    }

    // MARK: - Head to head

    @Serializable
    data class MatchCreate(
        val id: String? = null,
        val result: String
    )

    /// Row returned by dl_get_match.
    @Serializable
    data class MatchState(
        val board: List<Int>,
        val my_turn: Boolean,
        val my_color: Int,
        val status: String,
        val outcome: String? = null,
        val opp_code: String,
        val opp_name: String,
        val opp_avatar: Int,
        val opp_online: Boolean,
        /// Version token, sent back as p_version in dl_match_move.
        val version: Int
    )

    /// Row returned by dl_list_matches.
    @Serializable
    data class MatchListItem(
        val id: String,
        val role: String,
        val status: String,
        val opp_code: String,
        val opp_name: String,
        val opp_avatar: Int,
        val my_turn: Boolean,
        val incoming_invite: Boolean
    )

    suspend fun createMatch(code: String): MatchCreate? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_code", code)
        }
        return rows<MatchCreate>(rpc("dl_create_match", p) ?: return null).firstOrNull()
    }

    suspend fun getMatch(id: String): MatchState? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_match_id", id)
        }
        return rows<MatchState>(rpc("dl_get_match", p) ?: return null).firstOrNull()
    }

    /**
     * These four calls send the same parameters and differ only in the function name, so they
     * share matchAction.
     */
    suspend fun acceptMatch(id: String): String? = matchAction("dl_accept_match", id)
    suspend fun declineMatch(id: String): String? = matchAction("dl_decline_match", id)
    suspend fun forfeitMatch(id: String): String? = matchAction("dl_forfeit_match", id)
    suspend fun claimAbandon(id: String): String? = matchAction("dl_claim_abandon", id)
    /** Withdraws the caller's own invite before it is accepted. */
    suspend fun cancelInvite(id: String): String? = matchAction("dl_cancel_invite", id)

    /** Sends one move. The board goes on the wire as an array under
     *  p_new_state.board; a null outcome is sent as an explicit JSON null. */
    suspend fun move(
        id: String,
        version: Int,
        board: List<Int>,
        nextIsMine: Boolean,
        outcome: String?
    ): String? {
        val s = secret ?: return null
        // The board goes out as a JSON array of ints inside an object, as p_new_state.board, not
        // as a string.
        val state = JSONObject().apply {
            put("board", JSONArray(board))
        }
        val p = JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s)
            // p_version should be the version from the last getMatch; a stale value is answered by
            // the server's result string.
            put("p_match_id", id); put("p_version", version)
            put("p_new_state", state); put("p_next_is_mine", nextIsMine)
            // JSONObject.put with a plain null removes the key, so JSONObject.NULL is needed for
            // p_outcome to reach the server as a JSON null.
            put("p_outcome", outcome ?: JSONObject.NULL) // explicit null, never absent
        }
        return scalar(rpc("dl_match_move", p))
    }

    /// The caller's matches.
    suspend fun listMatches(): List<MatchListItem> {
        val s = secret ?: return emptyList()
        val p = JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s)
        }
        return rows(rpc("dl_list_matches", p))
    }

    /** Shared body of the accept, decline, forfeit and abandon calls. */
    private suspend fun matchAction(fn: String, id: String): String? {
        val s = secret ?: return null
        val p = JSONObject().apply {
            put("p_device_id", deviceId); putSecret(s); put("p_match_id", id)
        }
        return scalar(rpc(fn, p))
    }

    private fun JSONObject.putSecret(s: String?) {
        // Same rule as p_outcome: a null secret still sends the key, with a JSON null value,
        // instead of leaving it out.
        put("p_secret", s ?: JSONObject.NULL)
    }

    // MARK: - Transport

    /** Decodes a JSON array of rows. A null or malformed body gives an empty list. */
    private inline fun <reified T> rows(body: String?): List<T> {
        body ?: return emptyList()
        // Any decode failure, including a body that is a single object rather than an array, gives
        // an empty list, so callers cannot tell "no rows" from "bad reply".
        return try { json.decodeFromString(body) } catch (e: Throwable) { emptyList() }
    }

    /**
     * Expects the body to be a JSON string literal, quotes included; a bare word, a number or an
     * object decodes to null just like a failed call.
     */
    private fun scalar(body: String?): String? =
        body?.let { try { json.decodeFromString<String>(it) } catch (e: Throwable) { null } }

    /// Raw POST. Null on any failure.
    internal suspend fun rpc(name: String, body: JSONObject): String? = withContext(Dispatchers.IO) {
        // The anon key goes out both as the apikey header and as the bearer token; no per-user
        // token is used, and identity rests on p_device_id and p_secret in the body.
        val req = Request.Builder()
            .url("$baseURL/rpc/$name")
            .addHeader("apikey", anonKey)
            .addHeader("Authorization", "Bearer $anonKey")
            .addHeader("Content-Type", "application/json")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        try {
            // Any non-2xx status is folded into null, so every public call reports a server error,
            // a timeout and a refused request the same way; the response is closed either way.
            client.newCall(req).execute().use { resp -> if (resp.isSuccessful) resp.body?.string() else null }
        } catch (e: Throwable) {
            null
        }
    }
}
