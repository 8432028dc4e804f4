package app.feedback

import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import app.feedback.SessionFeedbackViewModel.FeedbackState
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.servicesGraph
import com.sylemex.shadow.core.signInOnDevice
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.AccountStandIn
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class SessionFeedbackViewModelTest {

    private val koin = run { stopKoin(); servicesGraph(ApplicationProvider.getApplicationContext()) }

    @After
    fun close() = koin.close()

    @Test
    fun aRatingLeadsToAnApologyThanksOrTheCustomersReferralCoupon() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active", coupon = "ADA-FRIENDS")
        koin.get<OAuthService>().signInOnDevice()
        val customers = koin.get<CustomerService>()
        // Waits for the coupon to arrive, since the Referral state for a rating of 4 carries it.
        customers.status().await { it.get()?.coupon != null }

        fun feedback(ended: DateTime, vararg ratings: Int) =
            SessionFeedbackViewModel(PendingSessionFeedback(ended, "session"), customers, Analytics(emptyArray())).run {
                // Ratings are submitted in order on the same view model, so only the state after
                // the last one is read.
                ratings.forEach(::submitRating)
                shadowOf(getMainLooper()).idle()
                liveData.value
            }

        val justNow = DateTime.now()
        assertEquals(FeedbackState.Rating(1, 5, justNow, false), feedback(justNow))
        // A session that ended 30 minutes ago gives pastSession true, against false for one that
        // ended just now.
        assertEquals(true, (feedback(justNow.minusMinutes(30)) as FeedbackState.Rating).pastSession)
        // Ratings of 0 and 6 leave the state equal to the unrated one checked two lines above.
        assertEquals(FeedbackState.Rating(1, 5, justNow, false), feedback(justNow, 0, 6))
        // A rating of 2 gives LowRating, 3 gives Done and 4 gives Referral carrying the account's
        // coupon.
        assertEquals(FeedbackState.LowRating, feedback(justNow, 2))
        assertEquals(FeedbackState.Done, feedback(justNow, 3))
        assertEquals(FeedbackState.Referral("ADA-FRIENDS"), feedback(justNow, 4))
    }
}
