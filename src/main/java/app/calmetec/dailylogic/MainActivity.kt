/*
 * Sets up the app's only activity: onCreate passes this context to Prefs, Haptics, SoundPlayer and
 * NotificationScheduler, shares one StoreManager between BillingManager and AppState, may ask for
 * notification permission, then renders RootView with AppState. onResume forwards each return to
 * the foreground to AppState.
 */
package app.calmetec.dailylogic

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.calmetec.dailylogic.model.Prefs
import app.calmetec.dailylogic.screens.RootView
import app.calmetec.dailylogic.support.BillingManager
import app.calmetec.dailylogic.support.Haptics
import app.calmetec.dailylogic.support.NotificationScheduler
import app.calmetec.dailylogic.support.SoundPlayer
import app.calmetec.dailylogic.support.StoreManager

class MainActivity : ComponentActivity() {
    private lateinit var app: AppState
    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * starts; the empty callback means the user's answer is ignored.
     */
    private val notifPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        Haptics.init(this)
        SoundPlayer.init(this)
        NotificationScheduler.install(this)
        val store = StoreManager()
        BillingManager(this, store)
        app = AppState(store)

        // The POST_NOTIFICATIONS runtime permission exists only from Android 13, so older versions
        // skip the request, and it is asked only while not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        enableEdgeToEdge()
        setContent { RootView(app) }
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows the first onCreate, so AppState gets onForeground on launch as
        // well as on each later return.
        if (::app.isInitialized) app.onForeground()
    }
}
