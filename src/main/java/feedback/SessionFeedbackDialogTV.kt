/*
 * Shows a full-screen, frameless dialog that asks for feedback on a session. The dialog has four
 * panels: rating, apology, thanks and referral. The PendingSessionFeedback given to newInstance
 * travels through the fragment arguments into the view model's Koin parameters. Each state the
 * view model emits logs its screen tag, binds the matching panel and animates a ConstraintSet that
 * shows only that panel. On the rating panel, a label follows the selected star count, and the
 * rating is pushed back up when it drops below the state's minimum.
 */
package feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.transition.TransitionManager
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import app.ui.binding.RatingDetailBinding
import databinding.SessionFeedbackBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import res.R
import app.util2.RelativeTimeFormatter
import app.feedback.SessionFeedbackViewModel

class SessionFeedbackDialogTV : DialogFragment() {
    companion object {
        fun newInstance(pendingFeedback: PendingSessionFeedback): SessionFeedbackDialogTV {
            val dialog = SessionFeedbackDialogTV()
            val args = Bundle()
            // This key must match the one read in the viewModel initializer, which casts the
            // stored value back to PendingSessionFeedback.
            args.putSerializable("pending_feedback", pendingFeedback)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The view model is created lazily, so requireArguments only runs on first use; a dialog built
     * without newInstance throws at that point.
     */
    private val viewModel by viewModel<SessionFeedbackViewModel> {
        parametersOf(requireArguments().getSerializable("pending_feedback") as PendingSessionFeedback)
    }

    private val analytics: Analytics by inject()

    private lateinit var binding: SessionFeedbackBinding

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.attributes?.windowAnimations = R.style.DialogSlideUpAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs in onCreate, before the dialog exists, so the style takes effect when the
        // dialog is created.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SessionFeedbackBinding.inflate(inflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // This is done in onStart because the dialog window exists by then; it stretches the
        // window to the full screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.liveData.observe(this, {
            handleViewState(it)
        })
    }

    /**
     * Each layout helper copies the root's current constraints and then makes exactly one of the
     * four panels VISIBLE and the other three GONE.
     */
    private fun apologyLayout() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.apology.root.id, View.VISIBLE)
        setVisibility(binding.thanks.root.id, View.GONE)
        setVisibility(binding.referral.root.id, View.GONE)
        setVisibility(binding.rating.root.id, View.GONE)
    }

    private fun thanksLayout() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.thanks.root.id, View.VISIBLE)
        setVisibility(binding.rating.root.id, View.GONE)
        setVisibility(binding.apology.root.id, View.GONE)
        setVisibility(binding.referral.root.id, View.GONE)
    }

    private fun ratingLayout() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.rating.root.id, View.VISIBLE)
        setVisibility(binding.thanks.root.id, View.GONE)
        setVisibility(binding.apology.root.id, View.GONE)
        setVisibility(binding.referral.root.id, View.GONE)
    }

    private fun referralLayout() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.referral.root.id, View.VISIBLE)
        setVisibility(binding.apology.root.id, View.GONE)
        setVisibility(binding.thanks.root.id, View.GONE)
        setVisibility(binding.rating.root.id, View.GONE)
    }

    /**
     * The state decides the panel; every branch logs its screen, binds its content and returns the
     * ConstraintSet to apply.
     */
    private fun handleViewState(state: SessionFeedbackViewModel.FeedbackState) {
        val constraintSet = when (state) {
            SessionFeedbackViewModel.FeedbackState.LowRating -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_APOLOGY)
                bindApology()
                apologyLayout()
            }
            SessionFeedbackViewModel.FeedbackState.Done -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_THANKS)
                bindThanks()
                thanksLayout()
            }
            is SessionFeedbackViewModel.FeedbackState.Rating -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_RATING)
                bindRating(state)
                ratingLayout()
            }
            is SessionFeedbackViewModel.FeedbackState.Referral -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_REFERRAL)
                showReferral(state)
                referralLayout()
            }
        }

        // The transition must begin before applyTo, because it captures the current layout as the
        // start of the animation.
        TransitionManager.beginDelayedTransition(binding.root)
        constraintSet.applyTo(binding.root)
    }

    private fun bindApology() {
        val helpUrl = getString(R.string.url_help_center)
            .removePrefix("https://")
            .removeSuffix("/")
        val buttonTitle = getString(R.string.session_feedback_visit_help_center, helpUrl)
        binding.apology.rightButton?.setText(buttonTitle)
        binding.apology.actionButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun bindThanks() {
        binding.thanks.actionButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun showReferral(state: SessionFeedbackViewModel.FeedbackState.Referral) {
        binding.referral.labelView?.text = state.code

        binding.referral.leftButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun bindRating(state: SessionFeedbackViewModel.FeedbackState.Rating) {
        // For a past session, the count view shows a relative time such as an "ago" phrase.
        // Otherwise the count view is hidden.
        if (!state.pastSession) {
            binding.rating.countView.visibility = View.GONE
        } else {
            binding.rating.summaryView.setText(R.string.feedback_info_title)
            binding.rating.countView.visibility = View.VISIBLE
            val timeAgo = RelativeTimeFormatter.formatRelativeTime(
                requireContext(),
                state.time
            )
            val label = getString(R.string.session_feedback_rating_subtitle, timeAgo)
            binding.rating.countView.text = label
        }

        binding.rating.ratingBar.apply {
            setOnClickListener {
                // The RatingBar value is a Float, and toInt truncates it, so 3.5 is submitted as
                // 3.
                viewModel.submitRating(rating.toInt())
            }
        }

        binding.rating.favoriteToggle?.let {
            it.setOnClickListener {
                // The view model is told first, then the dialog closes.
                viewModel.dismiss()
                dismissAllowingStateLoss()
            }
        }

        // Set up custom rating label positioning
        binding.let {
            val ratingBinding = binding.rating

            // Before layout, the bar's width is 0, so the label is placed once after the first
            // layout pass. The listener then removes itself so it does not run again.
            ratingBinding.ratingBar.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val bar = ratingBinding.ratingBar

                    positionRatingLabel(ratingBinding)
                    bar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            // Keep the rating from staying below the minimum allowed value
            ratingBinding.ratingBar.viewTreeObserver.addOnDrawListener {
                val bar = ratingBinding.ratingBar

                val minScale = state.minRating
                // A draw that finds the rating below minRating schedules a reset 100 ms later. For
                // example, with minRating 2 and rating 1, the bar becomes 2.
                if (bar.rating < minScale) {
                    ratingBinding.root.postDelayed({ bar.rating = minScale.toFloat() }, 100)
                }
            }

            ratingBinding.ratingBar.setOnRatingBarChangeListener { ratingBar, rating, b ->
                val min = state.minRating
                val max = state.maxRating
                // The label is repositioned only for ratings within minRating..maxRating, bounds
                // included.
                if (rating in min.toFloat()..max.toFloat()) {
                    positionRatingLabel(ratingBinding)
                }
            }

            // Set initial value
            ratingBinding.ratingBar.rating = 3f
        }
    }

    // Moves the label along the bar so it follows the selected rating
    private fun positionRatingLabel(binding: RatingDetailBinding) {
        with(binding) {
            // With rating 3, numStars 5, a bar width of 500 and a label width of 60, the code
            // gives pc = 2/4 = 0.5 and leftPadding = 30 - 50 = -20. This makes startOffset = bar.x
            // + 20 and localOffset = -10 + 440 × 0.5 = 210.
            val r = ratingBar.rating
            val maxR = ratingBar.numStars
            val barWidth = ratingBar.width
            val tv = titleView!!
            val tvWidth = tv.width
            // The fraction pc is 0 at rating 1 and 1 at the last star; numStars must be above 1,
            // or the divisor is 0.
            val pc = (r - 1).toFloat() / (maxR - 1).toFloat()
            val leftPadding = tvWidth / 2 - barWidth.toFloat() / maxR / 2
            val startOffset = ratingBar.x - leftPadding
            val localOffset = pc * leftPadding + (barWidth - tvWidth) * pc
            val tvPosition = startOffset + localOffset
            tv.x = tvPosition
            // The label reads as the truncated rating over the star count, for example 3/5.
            tv.text = "${r.toInt()}/${maxR}"
        }
    }
}
