/*
 * Background work that posts one happy-hour notification on the scheduler's channel, and does
 * nothing when notifications aren't permitted.
 */
package app.calmetec.dailylogic.support

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.calmetec.dailylogic.R
import app.calmetec.dailylogic.model.L

class HappyHourWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext
        // Below Android 13 no runtime permission is needed; from Android 13 on, POST_NOTIFICATIONS
        // must be granted.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) return Result.success()        // can't notify without permission
        val notif = NotificationCompat.Builder(app, NotificationScheduler.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(L("Happy hour 🎉"))
            .setContentText(L("2 free games for 1 hour — open the app now!"))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // The notification ID is this work request's UUID hash, and any exception from notify is
        // swallowed so the worker still reports success.
        runCatching { NotificationManagerCompat.from(app).notify(id.hashCode(), notif) }
        // Success is returned on every path, so WorkManager never retries this job.
        return Result.success()
    }
}
