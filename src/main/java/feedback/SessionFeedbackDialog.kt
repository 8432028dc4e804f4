/*
 * A full-screen dialog that takes a user through a session rating and then shows an apology,
 * thanks or referral panel, depending on states pushed from a view model. Each state logs a screen
 * to analytics, binds that panel's listeners and builds a ConstraintSet. The set pins the active
 * panel to the bottom of the root and moves the other three just below the screen, and a delayed
 * transition animates the change. Dismissal uses the same path with every panel moved below, and
 * the dialog closes when that transition ends.
 */
package feedback

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import databinding.SessionFeedbackBinding
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import res.R
import app.util2.IntentHelper
import app.util2.RelativeTimeFormatter
import app.feedback.SessionFeedbackViewModel
import java.util.concurrent.TimeUnit

class SessionFeedbackDialog : DialogFragment() {

    companion object {
        /**
         * The key used here must match the one the viewModel delegate reads, or the cast there
         * fails.
         */
        fun newInstance(pendingFeedback: PendingSessionFeedback): SessionFeedbackDialog {
            return SessionFeedbackDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("pending_feedback", pendingFeedback)
                }
            }
        }
    }

    /**
     * This is resolved lazily on first access; requireArguments throws if the dialog was not built
     * through newInstance.
     */
    private val viewModel: SessionFeedbackViewModel by viewModel {
        parametersOf(requireArguments().getSerializable("pending_feedback") as PendingSessionFeedback)
    }

    private val analytics: Analytics by inject()
    /**
     * This starts out already disposed, so the first dispose() in the rating touch listener does
     * nothing.
     */
    private var disposable: Disposable = Disposable.disposed()
    /**
     * This is assigned in onCreateView; every method below that reads it must run after that.
     */
    private lateinit var binding: SessionFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removing the frame, together with the MATCH_PARENT window size set in onStart, lets the
        // root view fill the screen so that taps around the panels reach onBackgroundClick.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = SessionFeedbackBinding.inflate(inflater)
        binding.root.setOnClickListener(this::onBackgroundClick)

        // panels swallow their touches so only taps on the background dismiss the dialog
        val children = (0 until binding.root.childCount).map { binding.root.getChildAt(it) }
        for (view in children)
            view.setOnTouchListener(this::consumeTouch)

        this.binding = binding
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emitted state goes to handleViewState, which swaps the visible panel.
        viewModel.liveData.observe(this, this::handleViewState)
    }

    /**
     * This runs each time LowRating arrives; setOnClickListener replaces any earlier listener, so
     * repeated states do not stack handlers.
     */
    private fun setupHelpListeners() {
        val binding = this.binding.apology
        // With ?. nothing is attached when this binding has no rightButton.
        binding.rightButton?.setOnClickListener(this::openHelpCenter)
        binding.actionButton.setOnClickListener(this::onCloseClick)
    }

    private fun openHelpCenter(view: View) {
        // This returns without opening anything when the fragment is no longer attached.
        val context = context ?: return
        val url = context.getString(R.string.url_help_center)
        IntentHelper.openUrl(context, url)
    }

    private fun onCloseClick(view: View) {
        dismissWithTransition()
    }

    private fun setupThanksListeners() {
        val binding = this.binding.thanks
        binding.actionButton.setOnClickListener(this::onThanksCloseClick)
    }

    private fun onThanksCloseClick(view: View) {
        dismissWithTransition()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindRatingState(state: SessionFeedbackViewModel.FeedbackState.Rating) {
        val binding = this.binding.rating
        // Only a past session gets the title and a subtitle with its relative time; otherwise the
        // count line is removed from the layout.
        if (state.pastSession) {
            binding.summaryView.setText(R.string.session_feedback_rating_title)
            binding.countView.visibility = View.VISIBLE
            binding.countView.text = getString(
                R.string.session_feedback_rating_subtitle,
                RelativeTimeFormatter.formatRelativeTime(requireContext(), state.time)
            )
        } else {
            binding.countView.visibility = View.GONE
        }

        // the rating is submitted once the user has stopped touching the bar for a second
        binding.ratingBar.setOnTouchListener { view, _ ->
            disposable.dispose()
            disposable = Observable
                .timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { viewModel.submitRating(binding.ratingBar.rating.toInt()) }
            false
        }

        binding.ratingBar.setOnRatingBarChangeListener { view, rating, _ ->
            if (rating < state.minRating)
                view.rating = state.minRating.toFloat()
        }
        // The clamp listener is already attached, so this reset is subject to minRating.
        binding.ratingBar.rating = 0f
    }

    private fun bindReferralState(state: SessionFeedbackViewModel.FeedbackState.Referral) {
        val binding = binding.referral
        // The state is captured in the lambda so the share handler can read its code.
        binding.rightButton?.setOnClickListener { onShareReferralClick(state, it) }
        binding.actionButton?.setOnClickListener(this::onReferralDismissClick)
    }

    private fun onShareReferralClick(state: SessionFeedbackViewModel.FeedbackState.Referral, view: View) {
        val context = context ?: return
        // The link is built from the code first, and the message then embeds both the code and the
        // link.
        val link = context.getString(R.string.session_feedback_referral_link, state.code)
        val message = context.getString(R.string.session_feedback_referral_format, state.code, link)
        IntentHelper.shareText(context, message)

        // This closes at once and skips the slide-out transition that the other close paths use.
        dismissAllowingStateLoss()
    }

    private fun onReferralDismissClick(view: View) {
        dismissWithTransition()
    }

    /**
     * beginDelayedTransition must come before applyTo. It records the current layout so that the
     * constraint change is animated; the dialog is dismissed only when that animation reports its
     * end.
     */
    private fun dismissWithTransition() {
        val root = binding.root
        val transition = AutoTransition()
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                dismissAllowingStateLoss()
            }

            override fun onTransitionResume(transition: Transition) = Unit
            override fun onTransitionPause(transition: Transition) = Unit
            override fun onTransitionCancel(transition: Transition) = Unit
            override fun onTransitionStart(transition: Transition) = Unit
        })

        TransitionManager.beginDelayedTransition(root, transition)

        val set = createDismissSet()
        set.applyTo(binding.root)
    }

    private fun handleViewState(state: SessionFeedbackViewModel.FeedbackState) {
        // LowRating and Done are matched as single values, while Rating and Referral are matched
        // by type because they carry data the bind methods need.
        val set = when (state) {
            SessionFeedbackViewModel.FeedbackState.LowRating -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_APOLOGY)
                setupHelpListeners()
                createApologySet()
            }

            SessionFeedbackViewModel.FeedbackState.Done -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_THANKS)
                setupThanksListeners()
                createThanksSet()
            }

            is SessionFeedbackViewModel.FeedbackState.Rating -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_RATING)
                bindRatingState(state)
                createRatingSet()
            }

            is SessionFeedbackViewModel.FeedbackState.Referral -> {
                analytics.logScreen(Analytics.ScreenTag.SESSION_FEEDBACK_REFERRAL)
                bindReferralState(state)
                createReferralSet()
            }
        }

        // The default transition animates the chosen panel sliding up and the others sliding out.
        TransitionManager.beginDelayedTransition(binding.root)
        set.applyTo(binding.root)
    }

    private fun createApologySet(): ConstraintSet {
        // Cloning copies the root's current constraints, so only the four panel anchors change.
        val set = ConstraintSet()
        set.clone(binding.root)

        anchorToParentBottom(set, binding.apology.root.id)
        anchorToParentTop(set, binding.thanks.root.id)
        anchorToParentTop(set, binding.rating.root.id)
        anchorToParentTop(set, binding.referral.root.id)
        return set
    }

    private fun createThanksSet(): ConstraintSet {
        val set = ConstraintSet()
        set.clone(binding.root)
        anchorToParentBottom(set, binding.thanks.root.id)
        anchorToParentTop(set, binding.rating.root.id)
        anchorToParentTop(set, binding.apology.root.id)
        anchorToParentTop(set, binding.referral.root.id)
        return set
    }

    /**
     * All four panels go below the screen, which leaves only the background before the dialog
     * closes.
     */
    private fun createDismissSet(): ConstraintSet {
        val set = ConstraintSet()
        set.clone(binding.root)
        anchorToParentTop(set, binding.referral.root.id)
        anchorToParentTop(set, binding.apology.root.id)
        anchorToParentTop(set, binding.thanks.root.id)
        anchorToParentTop(set, binding.rating.root.id)
        return set
    }

    private fun createRatingSet(): ConstraintSet {
        val set = ConstraintSet()
        set.clone(binding.root)
        anchorToParentBottom(set, binding.rating.root.id)
        anchorToParentTop(set, binding.thanks.root.id)
        anchorToParentTop(set, binding.apology.root.id)
        anchorToParentTop(set, binding.referral.root.id)
        return set
    }

    private fun createReferralSet(): ConstraintSet {
        val set = ConstraintSet()
        set.clone(binding.root)
        anchorToParentBottom(set, binding.referral.root.id)
        anchorToParentTop(set, binding.apology.root.id)
        anchorToParentTop(set, binding.thanks.root.id)
        anchorToParentTop(set, binding.rating.root.id)
        return set
    }

    /**
     * The top constraint is cleared first so the off-screen anchor from anchorToParentTop does not
     * fight the new bottom anchor.
     */
    private fun anchorToParentBottom(set: ConstraintSet, viewId: Int) {
        // remove the top constraint of viewId
        set.clear(viewId, ConstraintSet.TOP)

        // attach viewId's bottom to parent bottom
        set.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }

    /**
     * The panel's top edge is joined to the parent's bottom edge, which places the whole panel
     * just outside the visible area. Clearing the bottom first removes any earlier bottom anchor
     * that would pull it back.
     */
    private fun anchorToParentTop(set: ConstraintSet, viewId: Int) {
        // remove the bottom constraint of viewId
        set.clear(viewId, ConstraintSet.BOTTOM)

        // attach viewId's top to parent bottom, moving it out of view
        set.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }

    /**
     * This only fires for taps that no panel has consumed.
     */
    private fun onBackgroundClick(view: View) {
        dismissWithTransition()
    }

    /**
     * Returning true marks every touch on a panel as handled, so it never falls through to the
     * root's click listener.
     */
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
