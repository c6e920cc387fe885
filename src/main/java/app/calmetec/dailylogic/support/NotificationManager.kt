package app.calmetec.dailylogic.support

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.calmetec.dailylogic.model.DailySeed
import app.calmetec.dailylogic.model.SplitMix64
import app.calmetec.dailylogic.model.fnv1a

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Today's Happy Hour window and the [HappyHourWorker] notification that announces it.
 */
object NotificationManager {
    private const val WORK_NAME = "dl.happyhour"

    /** Start of today's one-hour window. */
    fun todayHappyHourStart(): Date? = windowStart(Date(System.currentTimeMillis()))

    /**
     * The start hour (10:00 to 20:00, local time) is drawn from the day key alone, so the same
     * day always gives the same window.
     */
    private fun windowStart(day: Date): Date {
        val hour = 10 + SplitMix64(fnv1a("happyhour|" + DailySeed.key(day)).toULong()).nextInt(11)
        return Calendar.getInstance().apply {
            time = day
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.time
    }

    /** Schedules the notification for the next window start: today's, or tomorrow's once it has begun. */
    fun refreshSchedule() {
        val context = NotificationScheduler.appContext ?: return
        val now = System.currentTimeMillis()
        var start = windowStart(Date(now))
        if (start.time <= now) {
            val tomorrow = Calendar.getInstance().apply { time = Date(now); add(Calendar.DAY_OF_YEAR, 1) }.time
            start = windowStart(tomorrow)
        }
        val request = OneTimeWorkRequest.Builder(HappyHourWorker::class.java)
            .setInitialDelay(start.time - now, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }
}
