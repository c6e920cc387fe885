package app.calmetec.dailylogic.support

import android.os.Looper
import app.calmetec.dailylogic.AppState
import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.stubs.SocialStandIn
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private lateinit var standIn: SocialStandIn

    @Before
    fun setUp() {
        standIn = SocialStandIn.start()
        Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(Prefs, null)
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun launchMergesTheBackEndsBestStreakSampledGamesAndEarlierInstallDate() {
        // This device synced before from an earlier install, with a longer streak and a sample.
        val earlier = Date((System.currentTimeMillis() - 30L * 86_400_000) / 1000 * 1000)
        assertNotNull(runBlocking { SupabaseService.syncDevice(DeviceId.value, earlier, 12, listOf("sudoku")) })

        val app = AppState(StoreManager())
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (app.stats.bestStreak == 12 && app.installDate == earlier) break
            Thread.sleep(50)
        }
        assertEquals(12, app.stats.bestStreak)
        assertTrue("sudoku" in app.sampledGames)
        assertEquals(earlier, app.installDate)
        assertEquals(earlier.time, Prefs.getLong("dl.installDate"))

        // With the back end out of reach the sync answers null and nothing local changes.
        standIn.stop()
        assertEquals(null, runBlocking { SupabaseService.syncDevice(DeviceId.value, Date(), 40, emptyList()) })
    }
}
