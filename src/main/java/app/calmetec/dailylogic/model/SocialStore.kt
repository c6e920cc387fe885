/*
 * Keeps Compose-observable copies of the player's social profile, friends, challenges and matches,
 * replaced only by this class's methods with results from SocialService, plus filtered views
 * derived from them. refresh reloads all four one after another while loading is true. The
 * narrower methods reload a single list after a change, or drop a friend locally. refresh,
 * refreshChallenges and refreshMatches return at once when SocialSecret holds no value.
 */
package app.calmetec.dailylogic.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.support.SocialSecret
import app.calmetec.dailylogic.support.SocialService

/**
 * In-memory cache of the social graph, repopulated from the backend on [refresh].
 */
class SocialStore {
    /**
     * Each assignment to these state-backed properties notifies Compose readers, so whole lists
     * are swapped rather than mutated in place.
     */
    var profile: SocialService.Profile? by mutableStateOf(null)
        private set
    var friends: List<SocialService.Friend> by mutableStateOf(emptyList())
        private set
    var challenges: List<SocialService.Challenge> by mutableStateOf(emptyList())
        private set
    var matches: List<SocialService.MatchListItem> by mutableStateOf(emptyList())
        private set
    var loading: Boolean by mutableStateOf(false)
        private set

    /**
     * This checks for a stored secret, not a loaded profile, so it can be true while profile is
     * still null.
     */
    val hasProfile: Boolean get() = SocialSecret.value != null
    val incomingRequests get() = friends.filter { it.incoming }
    val acceptedFriends get() = friends.filter { it.status == "accepted" }
    val myTurnChallenges get() = challenges.filter { it.needsMyPlay }
    val incomingInvites get() = matches.filter { it.incoming_invite }
    val activeMatches get() = matches.filter { it.status == "active" }
    /**
     * Adds three independent counts; for example, 2 incoming requests, 1 challenge awaiting my
     * play and 0 invites give 3.
     */
    val unreadCount get() = incomingRequests.size + myTurnChallenges.size + incomingInvites.size

    suspend fun refresh() {
        if (!hasProfile) return
        loading = true
        try {
            // A null result keeps the previous profile instead of clearing it.
            SocialService.getProfile()?.let { profile = it }
            // If a later call throws, the lists assigned before it keep their new values and the
            // rest stay stale, while finally still resets loading.
            friends = SocialService.listFriends()
            challenges = SocialService.listChallenges()
            matches = SocialService.listMatches()
        } finally { loading = false }
    }

    /** Reloads only the challenge list. */
    suspend fun refreshChallenges() {
        if (!hasProfile) return
        challenges = SocialService.listChallenges()
    }

    /** Reloads only the match list. */
    suspend fun refreshMatches() {
        if (!hasProfile) return
        matches = SocialService.listMatches()
    }

    suspend fun createChallenge(code: String, gameId: String, difficulty: String) =
        SocialService.createChallenge(code, gameId, difficulty).also { refreshChallenges() }

    /**
     * The service's result is discarded. The reloaded challenge with this id is returned, or null
     * if the new list lacks it.
     */
    suspend fun submitTime(challengeId: String, seconds: Int) =
        SocialService.submitTime(challengeId, seconds).also {
            challenges = SocialService.listChallenges()
        }.let { challenges.find { c -> c.id == challengeId } }

    suspend fun saveProfile(username: String, avatar: Int): Boolean {
        // A null profile returns false and leaves all local state untouched.
        val p = SocialService.setProfile(username, avatar) ?: return false
        profile = p
        friends = SocialService.listFriends()
        return true
    }

    /** Returns the service's result; the friend list is reloaded when it is "pending". */
    suspend fun addFriend(code: String): String? {
        val result = SocialService.addFriend(code)
        if (result == "pending") friends = SocialService.listFriends()
        return result
    }

    suspend fun accept(f: SocialService.Friend) {
        SocialService.acceptFriend(f.friend_code)
        friends = SocialService.listFriends()
    }

    suspend fun remove(f: SocialService.Friend) {
        SocialService.removeFriend(f.friend_code)
        // Filters locally instead of reloading, dropping every entry with this code.
        friends = friends.filterNot { it.friend_code == f.friend_code }
    }

    suspend fun block(f: SocialService.Friend) {
        SocialService.blockFriend(f.friend_code)
        friends = friends.filterNot { it.friend_code == f.friend_code }
    }

    suspend fun report(f: SocialService.Friend, reason: String) {
        SocialService.reportUser(f.friend_code, reason)
    }

    /** Regenerates the friend code and reloads the profile when that succeeds. */
    suspend fun regenerateCode() {
        // A null result means nothing changes locally.
        if (SocialService.regenerateFriendCode() == null) return
        SocialService.getProfile()?.let { profile = it }
    }

    /**
     * Deletes the backend account; on success clears the local profile, friends, challenges and
     * matches. Returns false, leaving local state untouched, if the call fails.
     */
    suspend fun deleteAccount(): Boolean {
        val ok = SocialService.deleteAccount()
        if (ok) { profile = null; friends = emptyList(); challenges = emptyList(); matches = emptyList() }
        return ok
    }
}
