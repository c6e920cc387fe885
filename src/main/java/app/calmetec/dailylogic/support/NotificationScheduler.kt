package app.calmetec.dailylogic.support

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer

import app.calmetec.dailylogic.model.L

/**
 * Creates the Happy Hour notification channel and keeps the application context that
 * [NotificationManager] schedules [HappyHourWorker] with.
 */
object NotificationScheduler {
    const val CHANNEL_ID = "dl.happyhour"

    /** Null until install has run; scheduling is skipped until then. */
    internal var appContext: Context? = null
        private set

    fun install(context: Context) {
        appContext = context.applicationContext
        // The start androidx.startup's provider gives WorkManager (a no-op once it has run), for
        // hosts that create no content providers at launch.
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(L("Happy hour"))
            .build()
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }
}
