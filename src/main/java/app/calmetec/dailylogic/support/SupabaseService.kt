package app.calmetec.dailylogic.support

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * Device sync with the social back end, sent through [SocialService]'s transport.
 */
object SupabaseService {

    /** Reply row of dl_sync_device: the back end's merged view of this device. */
    @Serializable
    data class DeviceState(
        val best_streak: Int,
        val sampled_games: List<String>,
        /** UTC, "yyyy-MM-dd'T'HH:mm:ss" first. */
        val install_date: String? = null
    )

    private val json = Json { ignoreUnknownKeys = true }

    /** Null on any failure or malformed reply. */
    suspend fun syncDevice(
        deviceId: String,
        installDate: Date,
        bestStreak: Int,
        sampledGames: List<String>
    ): DeviceState? {
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(installDate)
        val p = JSONObject().apply {
            put("p_device_id", deviceId)
            put("p_install_date", iso)
            put("p_best_streak", bestStreak)
            put("p_sampled_games", JSONArray(sampledGames))
        }
        val body = SocialService.rpc("dl_sync_device", p) ?: return null
        return try { json.decodeFromString<List<DeviceState>>(body).firstOrNull() } catch (e: Throwable) { null }
    }
}
