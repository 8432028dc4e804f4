/*
 * Runs an end-of-session rating screen by posting FeedbackState values to liveData. Construction
 * posts a 1–5 Rating prompt. submitRating checks the score, logs it to analytics with the pending
 * session, then posts LowRating, Referral or Done. dismiss logs an input with no rating and posts
 * no new state.
 */
package app.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.analytics.models.SessionFeedbackInput
import com.sylemex.shadow.core.api.service.customer.CustomerService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.joda.time.DateTime
import timber.log.Timber

class SessionFeedbackViewModel(
    private val pendingFeedback: PendingSessionFeedback,
    private val customerService: CustomerService,
    private val analytics: Analytics
) : ViewModel() {

    val liveData = MutableLiveData<FeedbackState>()
    private val disposables = CompositeDisposable()


    init {
        // Posted from init so observers see the rating prompt first. pastSession is true only if
        // the session time plus ten seconds is already in the past; it is computed once here and
        // never refreshed.
        liveData.postValue(
            FeedbackState.Rating(
                minRating = 1,
                maxRating = 5,
                time = pendingFeedback.time,
                pastSession = pendingFeedback.time.plusSeconds(10).isBeforeNow
            )
        )
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()
    }

    fun submitRating(rating: Int) {
        // Out-of-range scores are logged and dropped before any analytics call or state change, so
        // 0 or 6 leave liveData unchanged.
        if (rating !in 1..5) {
            Timber.e("Rating cannot be lower than 1 or higher than 5. Rating = $rating")
            return
        }

        val sessionFeedbackInput = SessionFeedbackInput.Builder(SessionFeedbackInput.Origin.END_SESSION)
            .rating(rating)
            .build()

        analytics.log(Analytics.SessionFeedbackRating.Set(sessionFeedbackInput, pendingFeedback))

        val customer = customerService.customer
        val coupon = customer?.coupon
        // Branch order decides the result: 1–2 always post LowRating; 4–5 post Referral only when
        // a customer with a coupon exists; 3, or 4–5 without a coupon, post Done. For example,
        // rating 4 with a null customer posts Done.
        when {
            rating <= 2 -> {
                liveData.postValue(FeedbackState.LowRating)
            }
            rating >= 4 && coupon != null -> {
                // show referral
                liveData.postValue(FeedbackState.Referral(coupon))
            }
            else -> {
                liveData.postValue(FeedbackState.Done)
            }
        }
    }

    fun dismiss() {
        // Logs the same analytics event type as submitRating, with the same origin and pending
        // session, but with no rating set.
        val input = SessionFeedbackInput.Builder(SessionFeedbackInput.Origin.END_SESSION)
            .build()

        analytics.log(Analytics.SessionFeedbackRating.Set(input, pendingFeedback))
    }

    companion object {}

    sealed class FeedbackState {
        object LowRating : FeedbackState()
        object Done : FeedbackState()

        data class Rating(
            val minRating: Int,
            val maxRating: Int,
            val time: DateTime,
            val pastSession: Boolean
        ) : FeedbackState()

        data class Referral(
            val code: String
        ) : FeedbackState()
    }
}
