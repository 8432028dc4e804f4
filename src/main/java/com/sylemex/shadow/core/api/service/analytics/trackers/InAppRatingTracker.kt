/*
 * Decides when to offer an in-app rating prompt by tracking app sessions and publishing the result
 * on the pendingRating subject. Lifecycle actions start, restart and end an in-memory session, and
 * each ended session that is long enough and not too close to the previous one is appended to a
 * stored list of recent session timestamps. Once that list holds three entries and the prompt was
 * last shown more than 120 days ago, true is published. Showing the rating screen, confirming a
 * rating or logging out clears the stored history and publishes false, and showing the screen also
 * records the time it was shown.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.api.service.preferences.PreferencesService

import io.reactivex.rxjava3.subjects.BehaviorSubject

import org.joda.time.DateTime
import org.joda.time.Duration

import timber.log.Timber

class InAppRatingTracker(
  private val preferences: PreferencesService
): AnalyticsTracker {

    private var sessionStart: DateTime? = null
    /**
     * Always holds a value after construction, because init publishes the stored state straight
     * away, so subscribers such as SessionFeedbackTracker can read it synchronously.
     */
    val pendingRating = BehaviorSubject.create<Boolean>()

    init {
        pendingRating.onNext(isPendingInAppRating())
    }

    override fun log(action: Analytics.Action) {
        when(action) {
          //region Lifecycle
            is Analytics.AppLifecycle.Foreground -> restartSession()
            is Analytics.ClientLifecycle.Started -> startSession()
            is Analytics.ClientLifecycle.Stop -> endSession()
            is Analytics.AppLifecycle.Background -> endSession()

          //endregion
          //region Events
            is Analytics.InAppRating.Confirm -> completeRating()
            is Analytics.Home.Logout,
            is Analytics.Settings.Logout -> clearPastSessions()
          //endregion
            else -> Unit
        }
    }

    override fun log(screen: Analytics.ScreenTag) {
        when(screen) {
            //region Screens
            Analytics.ScreenTag.IN_APP_RATING -> registerRating()
            //endregion
            else -> Unit
        }
    }

    /**
     * Clears the in-memory start and the stored history and publishes false, so a logout drops
     * any pending prompt.
     */
    private fun clearPastSessions() {
        resetCurrentSession()
        removeLastSessions()
        removeLastShownTime()
        pendingRating.onNext(false)
    }

    private fun completeRating() {
        resetCurrentSession()
        removeLastSessions()
        pendingRating.onNext(false)
    }

    private fun endSession() {
        validateSession()
    }

    /**
     * Sorting ascending by millis lets callers treat last() as the most recent session.
     */
    private fun getLastSessions(): List<DateTime> =
        preferences.inAppRatingLastSessionsTimestamps
            .sorted()
            .map { DateTime(it) }


    private fun getLastShownTime(): DateTime =
        DateTime(preferences.inAppRatingLastShownTimestamp)

    /**
     * Example: three stored sessions and a last shown time 121 days ago gives true; the same
     * sessions with a prompt shown 100 days ago give false.
     */
    private fun isPendingInAppRating(): Boolean =
        getLastSessions().size >= TRIGGER_SESSION_COUNT &&
        getLastShownTime().isBefore(DateTime.now().minus(DURATION_RATING_FREQUENCY))

    /**
     * Showing the rating screen wipes the session history, so a further three qualifying sessions
     * are needed before the next prompt, on top of the 120-day gap.
     */
    private fun registerRating() {
        clearPastSessions()
        setLastShownTime(DateTime.now())
    }

    private fun removeLastSessions() {
        preferences.remove(PreferencesService.Keys.IN_APP_RATING_LAST_SESSIONS)
    }

    private fun removeLastShownTime() {
        preferences.remove(PreferencesService.Keys.IN_APP_RATING_LAST_SHOWN_TIME)
    }

    private fun resetCurrentSession() {
        sessionStart = null
    }

    /**
     * Only acts when a session is already running, so coming back to the foreground never opens a
     * session that the client has not started.
     */
    private fun restartSession() {
        if(sessionStart == null) return
        resetCurrentSession()
        startSession()
    }

    private fun setLastShownTime(time: DateTime) {
        preferences.inAppRatingLastShownTimestamp = time.millis
    }

    /**
     * A second start while a session is running keeps the earlier start time.
     */
    private fun startSession() {
        if(sessionStart != null) return
        sessionStart = DateTime.now()
    }

    /**
     * Example: with stored sessions on days 1, 20 and 25 and a session ending on day 40, day 1 is
     * dropped as older than 30 days, day 40 is added, and the stored list becomes days 20, 25 and
     * 40.
     */
    private fun updateLastSessions(sessionEnd: DateTime) {
        // Keep only the most recent session timestamps
        preferences.inAppRatingLastSessionsTimestamps = (
            getLastSessions()
                .filter { it.isAfter(sessionEnd.minus(DURATION_SESSION_EXPIRATION)) }
                .toMutableList()
                .apply { add(sessionEnd) }
                .map { it.millis }
                .sorted()
                .takeLast(TRIGGER_SESSION_COUNT)
        )
    }

    /**
     * Returns without effect when no session is running; both the minimum-duration check and the
     * spacing check must pass before the session is stored.
     */
    private fun validateSession() {
        val start = sessionStart ?: return
        val end = DateTime.now()

        fun isValidSessionDuration(): Boolean =
            Duration(start.toInstant(), end.toInstant()).isShorterThan(DURATION_SESSION_MINIMUM)

        // The local helper returns true when the session lasted less than five minutes, so a
        // four-minute session is not recorded.
        if (isValidSessionDuration()) {
            Timber.i("Session too short for in-app rating eligibility, skipping validation")
            return
        }

        // Example: if the newest stored session ended 20 hours before this one, the session is not
        // recorded, because sessions must be at least one day apart.
        fun wasLastSessionClose(): Boolean {
            val lastSessions = getLastSessions()
            return lastSessions.isNotEmpty() &&
                lastSessions.last().isAfter(end.minus(DURATION_SESSION_SPACING))
        }

        if (wasLastSessionClose()) {
            Timber.i("Session already within session spacing duration, skipping validation")
            return
        }

        updateLastSessions(sessionEnd = end)

        // This only ever sets true; only clearPastSessions and completeRating set it back to false.
        if (isPendingInAppRating()) {
            pendingRating.onNext(true)
        }
        resetCurrentSession()
    }

    companion object {
        //region CONFIG VALUES
        private const val TRIGGER_SESSION_COUNT = 3
        private val DURATION_SESSION_MINIMUM = Duration.standardMinutes(5)
        private val DURATION_SESSION_SPACING = Duration.standardDays(1)
        private val DURATION_SESSION_EXPIRATION = Duration.standardDays(30)
        private val DURATION_RATING_FREQUENCY = Duration.standardDays(120)
        //endregion
    }
}
