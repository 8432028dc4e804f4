/*
 * Checks when HomeActivity asks for feedback after a play session, and what each answer stores.
 * Each test builds a session longer than five minutes. It either runs the renderer or logs
 * ClientLifecycle Start, Started and Stop to Analytics, and moves the Joda clock six minutes in
 * between. Then it builds HomeActivity and waits for the sheet through homeAsks. recorded counts
 * an answer only when both the preference and the tracker have cleared it. stop() undoes the Koin
 * graph, the clock offset and the activity-context property, since each test changes them.
 */
package com.sylemex.shadow.home

import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.client.renderer.openRenderer
import com.sylemex.shadow.client.renderer.rendererGraph
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.InAppRatingTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.SessionFeedbackTracker
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.core.waitFor
import databinding.SessionFeedbackBinding
import feedback.SessionFeedbackDialog
import feedback.SessionFeedbackDialogTV
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class SessionFeedbackTest {
    @After fun stop() {
        stopKoin()
        // Undoes setCurrentMillisOffset. The Joda clock is static, so a shifted time would
        // otherwise carry over into later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /**
     * 6 × 60,000 = 360,000 ms. Used as the clock offset that pushes a session past five minutes.
     */
    private val sixMinutes = 6 * 60_000L

    /** Home as it comes back, and the feedback dialog of type [T] it shows. */
    private inline fun <reified T : DialogFragment> homeAsks(): SessionFeedbackBinding {
        // Set before HomeActivity is built; stop() clears it again.
        System.setProperty("robolectric.createActivityContexts", "true")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var dialog: DialogFragment? = null
        // Polls for a fragment of type T whose view exists, because requireView throws before
        // onCreateView has run. The also stores the match in dialog as part of the predicate.
        waitFor { home.supportFragmentManager.fragments.firstOrNull { it is T && it.view != null }.also { dialog = it as T? } != null }
        return SessionFeedbackBinding.bind(dialog!!.requireView())
    }

    /**
     * Both must hold: the preference no longer flags a pending answer, and the tracker's Optional
     * is empty. The !! expects the tracker's value to be set already.
     */
    private fun SessionFeedbackBinding.recorded() =
        !service<PreferencesService>().isPendingFeedback && !service<SessionFeedbackTracker>().pendingFeedback.value!!.isPresent

    @Test
    fun afterASessionOfFiveMinutesHomeAsksHowItWentAndALowRatingGetsTheApology() {
        rendererGraph()
        val renderer = openRenderer()
        // Waits for playback, so the session has really started before the clock jumps.
        waitFor { NativeClientStandIn.playing }
        // Moves the clock six minutes ahead, so the session ended by destroy counts as longer than
        // five minutes.
        DateTimeUtils.setCurrentMillisOffset(sixMinutes)
        renderer.pause().stop().destroy()

        val sheet = homeAsks<SessionFeedbackDialog>()
        // a touch at the start of the bar, below its one-star minimum
        sheet.rating.ratingBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The test judges which panel shows by whether its bottom is constrained to the parent's
        // bottom.
        fun onScreen(panel: SessionFeedbackBinding.() -> android.view.View) =
            (sheet.panel().layoutParams as ConstraintLayout.LayoutParams).bottomToBottom == ConstraintSet.PARENT_ID
        // Waits because the switch from rating to apology is not immediate.
        waitFor { onScreen { apology.root } && !onScreen { rating.root } }
        assertFalse(onScreen { thanks.root } || onScreen { referral.root })
        waitFor { sheet.recorded() }
    }

    @Test
    fun afterThreeQualifyingSessionsDaysApartHomeAsksForAStoreReviewAndRecordsIt() {
        val analytics = service<Analytics>()
        for (day in 0..2) {
            // Day 0, 1, 2 gives offsets 0, 172,800,000 and 345,600,000 ms, so sessions start two
            // days apart. Each one stops six minutes after its start.
            DateTimeUtils.setCurrentMillisOffset(day * 2 * 24 * 3600_000L)
            analytics.log(Analytics.ClientLifecycle.Start(ClientConfigProvider.DUMMY))
            analytics.log(Analytics.ClientLifecycle.Started())
            DateTimeUtils.setCurrentMillisOffset(day * 2 * 24 * 3600_000L + sixMinutes)
            analytics.log(Analytics.ClientLifecycle.Stop())
        }
        System.setProperty("robolectric.createActivityContexts", "true")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The review request is done once a last-shown timestamp is stored and the tracker no
        // longer holds a pending rating.
        waitFor { service<PreferencesService>().inAppRatingLastShownTimestamp > 0 && !service<InAppRatingTracker>().pendingRating.value!! }
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvHomeAsksWithTheTvSheetAndSkippingRecordsTheAnswer() {
        onTv()
        val analytics = service<Analytics>()
        analytics.log(Analytics.ClientLifecycle.Start(ClientConfigProvider.DUMMY))
        analytics.log(Analytics.ClientLifecycle.Started())
        DateTimeUtils.setCurrentMillisOffset(sixMinutes)
        analytics.log(Analytics.ClientLifecycle.Stop())

        val sheet = homeAsks<SessionFeedbackDialogTV>()
        // Clicking the TV sheet's favorite toggle is the answer the test name calls skipping. The
        // wait then needs it recorded and the dialog gone from the window.
        sheet.rating.favoriteToggle!!.performClick()
        waitFor { sheet.recorded() && !sheet.root.isAttachedToWindow }
    }
}
