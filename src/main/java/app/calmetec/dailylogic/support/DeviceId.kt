/*
 * Returns a stored device ID, generating and persisting a random UUID on first read.
 */
package app.calmetec.dailylogic.support

import app.calmetec.dailylogic.model.Prefs

import java.util.UUID

object DeviceId {
    private const val KEY = "dl.deviceID"
    val value: String
        get() = Prefs.getString(KEY) ?: UUID.randomUUID().toString().also {
            Prefs.setString(KEY, it)
        }
}
