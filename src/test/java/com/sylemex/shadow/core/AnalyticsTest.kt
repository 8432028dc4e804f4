/*
 * Runs the analytics pipeline over the services graph, with the analytics modules and an
 * InternalDisplayManager loaded on top. It watches two outputs: metrics posted to LogStandIn, and
 * Timber messages, which a planted tree copies into logged. The first test signs in, logs one
 * action and checks both outputs. The second pins the Joda clock to fake sessions of set lengths
 * on set days, then reads the rating and feedback prompt flags. close uproots the tree, resets the
 * clock and closes the graph, because Timber and DateTimeUtils are process-wide.
 */
package com.sylemex.shadow.core

import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.SessionFeedbackInput
import com.sylemex.shadow.core.api.service.analytics.trackers.InAppRatingTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.SessionFeedbackTracker
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.shadow.MetricsService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.modules.AnalyticsModule
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import standin.server.AccountStandIn
import standin.server.LogStandIn
import standin.server.SignInStandIn
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val koin = servicesGraph(ApplicationProvider.getApplicationContext()).apply {
        // The analytics modules, plus a single InternalDisplayManager built from three
        // dependencies of the graph.
        loadModules(listOf(AnalyticsModule.modules, module { single { InternalDisplayManager(get(), get(), get()) } }))
    }
    private val analytics = koin.get<Analytics>()
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Guarded by the list's own lock; every read below copies the list under the same
            // lock.
            synchronized(logged) { logged += message }
        }
    }.also { Timber.plant(it) }

    @After
    fun close() {
        Timber.uproot(tree)
        DateTimeUtils.setCurrentMillisSystem()
        koin.close()
    }

    @Test
    fun anActionReachesEveryTracker() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active")
        koin.get<OAuthService>().signInOnDevice()
        // Waits for the authenticated metrics status, then clears what was posted during sign-in,
        // so the first received entry belongs to the Start action.
        waitFor { koin.get<MetricsService>().currentStatus is MetricsService.Status.Authenticated }
        synchronized(LogStandIn.received) { LogStandIn.received.clear() }

        analytics.log(Analytics.Home.Start())

        waitFor { synchronized(LogStandIn.received) { LogStandIn.received.isNotEmpty() } }
        val metrics = synchronized(LogStandIn.received) { LogStandIn.received.first().second }
        // Each received pair holds the posted metrics map as its second part, and the action's
        // status sits under values.
        assertEquals("START_BUTTON_CLICKED", (metrics["values"] as Map<*, *>)["status"])
        val messages = synchronized(logged) { logged.toList() }
        assertTrue(messages.any { it.startsWith("Action: START") })
        assertTrue(messages.contains("Tracked click_start_button"))

        // No wait before the check: the Timber line for this action is expected as soon as log
        // returns, naming both the action and its screen.
        analytics.log(Analytics.SettingsVideoExternalDisplayFrameRate.Set(60f))
        assertTrue(synchronized(logged) { logged.toList() }.any { it.startsWith("Action: SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE_SET") && it.endsWith("Screen: SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE") })
    }

    /**
     * Fakes one client session. The Joda clock is pinned at the start while Start and Started are
     * logged, then moved forward before Stop. For example, minutes = 6 puts Stop 360000 ms after
     * startMillis.
     */
    private fun session(startMillis: Long, minutes: Int) {
        DateTimeUtils.setCurrentMillisFixed(startMillis)
        analytics.log(Analytics.ClientLifecycle.Start(ClientConfigProvider.DUMMY))
        analytics.log(Analytics.ClientLifecycle.Started())
        DateTimeUtils.setCurrentMillisFixed(startMillis + minutes * 60_000L)
        analytics.log(Analytics.ClientLifecycle.Stop())
    }

    @Test
    fun ratingAndFeedbackPromptsFollowQualifyingSessions() {
        // Both are read once; they are live holders that the trackers update as sessions are
        // logged.
        val rating = koin.get<InAppRatingTracker>().pendingRating
        val feedback = koin.get<SessionFeedbackTracker>().pendingFeedback
        val day = 24 * 3600_000L
        val start = 1_700_000_000_000L

        session(start, 3)
        // A 3-minute session is too short to prompt for feedback, and the 6-minute one below is
        // long enough.
        assertFalse("a short session gets no feedback prompt", feedback.value!!.isPresent)
        session(start + day, 6)
        assertTrue(feedback.value!!.isPresent)
        // Answering the pending prompt with its own value clears it.
        analytics.log(Analytics.SessionFeedbackRating.Set(
            SessionFeedbackInput.Builder(SessionFeedbackInput.Origin.END_SESSION).build(), feedback.value!!.get()!!))
        assertFalse(feedback.value!!.isPresent)

        // The 3-minute session at start does not count. This makes two qualifying sessions, one
        // day apart.
        session(start + 2 * day + 3600_000L, 6)
        assertFalse("two sessions ask for no rating", rating.value!!)
        // This session falls on the same day as the previous one, an hour later.
        session(start + 2 * day + 2 * 3600_000L, 6)
        assertFalse("sessions within a day count once", rating.value!!)
        // A third distinct day, two days after the last one, turns the rating prompt on.
        session(start + 4 * day, 6)
        assertTrue(rating.value!!)

        // Shows the rating screen and confirms it. The three daily sessions after that still leave
        // the prompt off.
        analytics.logScreen(Analytics.ScreenTag.IN_APP_RATING)
        analytics.log(Analytics.InAppRating.Confirm())
        for (n in 5..7) session(start + n * day, 6)
        assertFalse("a shown and confirmed rating waits for its frequency", rating.value!!)
    }
}
