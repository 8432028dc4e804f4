/*
 * Decides when to ask for feedback about a streaming session and publishes the pending session, if
 * any, on the pendingFeedback subject. A client Start action arms a new session and stores its
 * streaming session id, Started records the start time, and Stop or Background checks whether the
 * session qualifies. A session qualifies when it lasted at least five minutes and no feedback was
 * saved in the last 24 hours, or when feedback is already pending. A qualifying session is
 * persisted together with a pending flag. Submitting feedback or logging out clears it, and a
 * pending in-app rating stops feedback from counting as pending.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import com.sylemex.shadow.core.ClientConfig
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.utils.Optional

import io.reactivex.rxjava3.subjects.BehaviorSubject

import org.joda.time.DateTime
import org.joda.time.Duration

import timber.log.Timber

class SessionFeedbackTracker(
  private val preferences: PreferencesService,
  private val inAppRatingTracker: InAppRatingTracker
): AnalyticsTracker {

    private var sessionStart: DateTime? = null
    private var streamingSessionId: String? = null
    /**
     * startSession does nothing until this is true, so before a Start action or a logout, Started
     * records no start time.
     */
    private var startSessionPrecondition : Boolean = false
    val pendingFeedback = BehaviorSubject.create<Optional<PendingSessionFeedback>>()

    init {
        // On launch a stored feedback request is offered again only while it is still pending and
        // less than 24 hours old; otherwise an empty Optional is published.
        pendingFeedback.onNext(Optional.ofNullable(getPendingSessionFeedback()))
    }


    override fun log(action: Analytics.Action) {
        when(action) {
          //region Lifecycle
            is Analytics.ClientLifecycle.Start -> prepareSession(action.config)
            is Analytics.AppLifecycle.Foreground -> restartSession()
            is Analytics.ClientLifecycle.Started -> startSession()
            is Analytics.ClientLifecycle.Stop -> endSession()
            is Analytics.AppLifecycle.Background -> endSession()

          //endregion
          //region Events
            is Analytics.SessionFeedbackRating.Set -> completeFeedback()
            is Analytics.Home.Logout,
            is Analytics.Settings.Logout -> clearSession()
          //endregion
            else -> Unit
        }
    }

    /**
     * Removes every stored feedback value and re-arms the session, so after logout the next
     * Started begins a fresh session.
     */
    private fun clearSession() {
        removeLastSessionInMillis()
        removeLastStreamingSessionId()
        removePendingFeedback()
        flushCurrentSession()
        pendingFeedback.onNext(Optional.empty())
    }

    private fun completeFeedback() {
        pendingFeedback.onNext(Optional.empty())
        setPendingFeedback(false)
    }

    private fun deletePendingFeedback() {
        setPendingFeedback(false)
    }

    private fun endSession() {
        validateSession()
    }

    /**
     * Clears the start time and re-arms startSession, so the next Started records a new start.
     */
    private fun flushCurrentSession() {
        sessionStart = null
        startSessionPrecondition = true
    }

    private fun getLastSession(): PendingSessionFeedback =
        PendingSessionFeedback(
            DateTime(getLastSessionInMillis()),
            getLastStreamingSessionId()
        )

    private fun getLastSessionInMillis(): Long =
        preferences.lastSessionTimestamp

    private fun getLastStreamingSessionId(): String =
        preferences.streamingSessionId

    private fun getPendingSessionFeedback(): PendingSessionFeedback? {
        if(!isPendingFeedback()) {
            return null
        }

        return getSessionNotExpired()
    }
    /**
     * Example: a session saved at 10:00 yesterday remains pending until 10:00 today and is dropped
     * after that.
     */
    private fun getSessionNotExpired(): PendingSessionFeedback? = getLastSession()
        .takeIf {
            it.time.plus(DURATION_SESSION_EXPIRATION).isAfterNow
        }

    /**
     * Reads the rating tracker's current value, so feedback counts as pending only when no rating
     * prompt is pending.
     */
    private fun isPendingFeedback(): Boolean =
        preferences.isPendingFeedback && inAppRatingTracker.pendingRating.value == false


    /**
     * Clears any earlier pending flag and stores the id that a later qualifying session will be
     * saved under.
     */
    private fun prepareSession(config: ClientConfig) {
        flushCurrentSession()
        deletePendingFeedback()
        streamingSessionId = config.sessionId
    }
    private fun removeLastSessionInMillis() {
        Timber.i("removeLastSessionInMillis")
        preferences.remove(PreferencesService.Keys.FEEDBACK_LAST_SESSION)
    }
    private fun removeLastStreamingSessionId() {
        Timber.i("removeLastStreamingSessionId")
        preferences.remove(PreferencesService.Keys.STREAMING_SESSION_ID)
    }
    private fun removePendingFeedback() {
        Timber.i("removePendingFeedback")
        preferences.remove(PreferencesService.Keys.FEEDBACK_PENDING)
    }
    /**
     * Only acts while a session is running, so the start time moves to the moment the app returns
     * to the foreground.
     */
    private fun restartSession() {
        if (sessionStart == null) return
        flushCurrentSession()
        startSession()
    }
    /**
     * Publishes the feedback before persisting its time, id and pending flag, and all of these are
     * later read by getPendingSessionFeedback.
     */
    private fun saveSessionAsPendingFeedback(feedback: PendingSessionFeedback) {
        pendingFeedback.onNext(Optional.of(feedback))
        setLastSessionInMillis(feedback.time.millis)
        setLastStreamingSessionId(feedback.streamingSessionId)
        setPendingFeedback(true)
    }

    private fun setLastSessionInMillis(timestamp: Long) {
        Timber.i("setLastSessionInMillis $timestamp")
        preferences.lastSessionTimestamp = timestamp
    }


    private fun setLastStreamingSessionId(streamingSessionId: String) {
        Timber.i("setLastStreamingSessionId $streamingSessionId")
        preferences.streamingSessionId = streamingSessionId
    }

    private fun setPendingFeedback(pending:Boolean) {
        Timber.i("setPendingFeedback $pending")
        preferences.isPendingFeedback = pending
    }

    private fun startSession() {
        if(startSessionPrecondition) {
            sessionStart = DateTime.now()
            startSessionPrecondition = false
        }
    }

    /**
     * Returns without effect when no session is running or no session id was stored by a Start
     * action.
     */
    private fun validateSession() {
        val start = sessionStart ?: return
        val end = DateTime.now()

        // Example: with the last saved session at 09:00 yesterday, the throttle ends at 09:00
        // today, so a session ending at 08:00 today is skipped unless feedback is still pending.
        val feedbackRatingThrottleDate = getLastSession()
            .time
            .plus(DURATION_FEEDBACK_FREQUENCY)

        // When feedback is still pending, the throttle is bypassed and a newer qualifying session
        // replaces the stored one.
        if (!isPendingFeedback() && feedbackRatingThrottleDate.isAfterNow) {
            return
        }

        if (end.isBefore(start.plus(DURATION_SESSION_MINIMUM))) {
            return
        }

        val sessionId = streamingSessionId ?: return
        saveSessionAsPendingFeedback(PendingSessionFeedback(end, sessionId))
        // Re-arms tracking only after a session has been saved, so the next Started records a new
        // start time.
        flushCurrentSession()
    }

    companion object {
        //region CONFIG VALUES
        private val DURATION_SESSION_MINIMUM = Duration.standardMinutes(5)
        private val DURATION_SESSION_EXPIRATION = Duration.standardHours(24)
        private val DURATION_FEEDBACK_FREQUENCY = Duration.standardHours(24)
        //endregion
    }
}
