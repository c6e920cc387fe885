package app.calmetec.dailylogic.support

import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.model.SocialStore
import app.calmetec.dailylogic.stubs.SocialStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SocialServiceTest {
    /** Acts as another device: its own device id and stored secret. */
    private fun asDevice(id: String, secret: String?) {
        Prefs.setString("dl.deviceID", id)
        SocialSecret.value = secret
    }

    @Test
    fun twoDevicesMakeProfilesAndBecomeFriends() = runBlocking {
        val standIn = SocialStandIn.start()
        try {
            Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(Prefs, null)
            Prefs.init(RuntimeEnvironment.getApplication())
            val store = SocialStore()

            asDevice("device-a", null)
            assertTrue(store.saveProfile("Ada", 1))
            val ada = store.profile!!
            val adaSecret = SocialSecret.value

            asDevice("device-b", null)
            assertTrue(store.saveProfile("Bob", 2))
            assertEquals("self", store.addFriend(store.profile!!.friend_code))
            assertEquals("not_found", store.addFriend("NOSUCH00"))
            assertEquals("pending", store.addFriend(ada.friend_code))
            assertEquals("exists", store.addFriend(ada.friend_code))

            asDevice("device-a", adaSecret)
            store.refresh()
            val request = store.incomingRequests.single()
            assertEquals("Bob", request.username)
            store.accept(request)
            assertEquals(listOf("Bob"), store.acceptedFriends.map { it.username })
        } finally {
            standIn.stop()
        }
    }
}
