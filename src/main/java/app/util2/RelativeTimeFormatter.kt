/*
 * Turns a past DateTime into a localized "time ago" phrase. Buckets are checked from shortest to
 * longest, and the first match wins. Each bucket tests whether the time, shifted forward by the
 * bucket size, still lies after now.
 */
package app.util2

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.Duration
import res.R

object RelativeTimeFormatter {

    /**
     * For example, a time 30 minutes ago fails the 1- and 2-minute checks and passes the 50-minute
     * one, giving the minutes text with 30. At 70 minutes ago it gives the hour text, at 5 hours
     * the hours text with 5, at 30 hours yesterday, and at 72 hours the days text with 3. A future
     * time passes the first check and reads as now.
     */
    fun formatRelativeTime(context: Context, time: DateTime): String =
            when {
                time.isWithinMinutes(1) -> context.getString(R.string.time_ago_now)
                time.isWithinMinutes(2) -> context.getString(R.string.time_ago_minute)
                time.isWithinMinutes(50) -> context.getString(R.string.time_ago_minutes, time.minutesSince())
                time.isWithinMinutes(90) -> context.getString(R.string.time_ago_hour)
                time.isWithinHours(24) -> context.getString(R.string.time_ago_hours, time.hoursSince())
                time.isWithinHours(48) -> context.getString(R.string.time_ago_yesterday)
                else -> context.getString(R.string.time_ago_days, time.daysSince())
            }

    private fun DateTime.daysSince(): Long {
        // Standard days are whole 24-hour blocks, truncated, so 47 hours counts as 1.
        return Duration(this, DateTime.now()).standardDays
    }

    private fun DateTime.hoursSince(): Long {
        return Duration(this, DateTime.now()).standardHours
    }

    private fun DateTime.minutesSince(): Long {
        return Duration(this, DateTime.now()).standardMinutes
    }

    // True while the shifted time still lies in the future
    private fun DateTime.isWithinHours(hours: Int): Boolean {
        return Duration(this.plusHours(hours), DateTime.now()).millis < 0L
    }

    private fun DateTime.isWithinMinutes(minutes: Int): Boolean {
        // Duration(start, end) is negative when start is later than end, which means fewer than
        // the given minutes have elapsed.
        return Duration(this.plusMinutes(minutes), DateTime.now()).millis < 0L
    }
}
