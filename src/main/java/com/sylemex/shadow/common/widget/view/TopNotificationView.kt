package com.sylemex.shadow.common.widget.view

import android.animation.TimeInterpolator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import databinding.TopNotificationBinding
import resources.R
import timber.log.Timber

class TopNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = TopNotificationBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Hold time in the expanded state. Each show() call replaces it.
     */
    private var duration: Long = 2000L

    // Animation clearing flag
    private var clearing = false

    init {
        // The view starts with the card hidden above the parent and its title and subtitle gone.
        reset()
    }

    /**
     * Animates the view to a specified constraint state with an optional delay and duration.
     *
     * @param state The target constraint state (e.g., HIDDEN, SHOWN).
     * @param delay The delay in milliseconds before the animation starts.
     * @param duration The length of the animation in milliseconds.
     * @param interpolator The interpolator to control the animation curve.
     */
    private fun animateTo(
        state: NotificationState,
        delay: Long = 2000L,
        duration: Long = 400L,
        interpolator: TimeInterpolator? = null
    ) {
        val transition = AutoTransition().apply {
            startDelay = delay
            setDuration(duration)
            this.interpolator = interpolator

            // The end of each state starts the next one: SHOWN, then EXPANDED at once, then
            // COLLAPSED after the hold time, then HIDDEN, then reset. With 400 ms steps and the
            // default 2000 ms hold, one notification takes about 3600 ms from show to reset.
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    // Stop the transition events if transitions are being cleared
                    if (clearing) return

                    when (state) {
                        NotificationState.SHOWN -> animateTo(NotificationState.EXPANDED, 0L)
                        // The field is read when the callback runs, so the duration from the
                        // latest show() applies.
                        NotificationState.EXPANDED -> animateTo(NotificationState.COLLAPSED, this@TopNotificationView.duration)
                        // The exit accelerates, so the card speeds up as it leaves.
                        NotificationState.COLLAPSED -> animateTo(NotificationState.HIDDEN, 0L, interpolator = AccelerateInterpolator(2f))
                        NotificationState.HIDDEN -> reset()
                    }
                }
            })
        }

        // Apply the transition and set new constraints
        TransitionManager.beginDelayedTransition(this, transition)
        applyConstraints(state)
    }

    /**
     * Sets a click listener on the notification. When clicked, the given action is executed,
     * followed by dismissing the notification.
     *
     * @param action Lambda to execute when the notification is clicked.
     */
    private fun setClickAction(action: (() -> Unit)?) {
        if (action != null) {
            // A click ends the sequence through reset(), so the scheduled collapse and hide do not
            // run afterwards.
            binding.root.setOnClickListener {
                // Execute action then dismiss notification
                action.invoke()
                reset()
            }
        } else {
            // This clears a listener left by an earlier notification, since the same view is
            // reused.
            binding.root.setOnClickListener(null)
        }
    }

    /**
     * Applies the appropriate constraint set for the current notification state.
     *
     * @param state The current notification state (e.g., SHOWN, HIDDEN).
     */
    private fun applyConstraints(state: NotificationState) {
        // SHOWN and HIDDEN move binding.root within this view. EXPANDED and COLLAPSED only change
        // the visibility of its children.
        when (state) {
            NotificationState.SHOWN ->
                shownConstraints().applyTo(this)

            NotificationState.HIDDEN ->
                hiddenConstraints().applyTo(this)

            NotificationState.EXPANDED ->
                expandedConstraints().applyTo(binding.root)

            NotificationState.COLLAPSED ->
                collapsedConstraints().applyTo(binding.root)
        }
    }

    /**
     * Binds the notification data to the view elements.
     *
     * @param icon Icon Drawable resource ID for the notification icon.
     * @param title Notification title text.
     * @param subtitle Optional subtitle text.
     * @param background Drawable resource ID for the notification background.
     */
    private fun bindContent(icon: Int, title: String, subtitle: String?, @DrawableRes background: Int) {
        binding.icon.setImageResource(icon)
        binding.title.text = title
        binding.subtitle.text = subtitle
        binding.root.setBackgroundResource(background)
    }

    /**
     * Returns a ConstraintSet with title and subtitle hidden (collapsed state).
     */
    private fun collapsedConstraints() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.title.id, ConstraintSet.GONE)
        setVisibility(binding.subtitle.id, ConstraintSet.GONE)
    }

    /**
     * Returns a ConstraintSet with title and subtitle visible (expanded state).
     */
    private fun expandedConstraints() = ConstraintSet().apply {
        clone(binding.root)
        setVisibility(binding.title.id, ConstraintSet.VISIBLE)
        // An empty subtitle keeps its previous visibility, which is GONE after reset, so no blank
        // row is shown.
        if (!binding.subtitle.text.isNullOrEmpty()) {
            setVisibility(binding.subtitle.id, ConstraintSet.VISIBLE)
        }
    }

    /**
     * Returns a ConstraintSet that positions the view above its parent (hidden above screen).
     */
    private fun hiddenConstraints() = ConstraintSet().apply {
        clone(this@TopNotificationView)
        // Dropping the TOP link and tying the root's bottom to the parent's top places the whole
        // card above the visible area, so it slides in from above.
        clear(binding.root.id, TOP)
        connect(binding.root.id, BOTTOM, PARENT_ID, TOP)
        connect(binding.root.id, START, PARENT_ID, START)
        connect(binding.root.id, END, PARENT_ID, END)

        // For example, at density 2.75, 32 dp is 88 px. Fractions are truncated.
        val margin = dpToPx(32)
        setMargin(binding.root.id, TOP, margin)
        setMargin(binding.root.id, BOTTOM, margin)
        setMargin(binding.root.id, START, margin)
        setMargin(binding.root.id, END, margin)
    }

    /**
     * Returns a ConstraintSet that positions the view near the top of its parent.
     */
    private fun shownConstraints() = ConstraintSet().apply {
        // Cloning the current set keeps the start, end and margin settings from the hidden state,
        // so only the vertical anchor changes.
        clone(this@TopNotificationView)
        clear(binding.root.id, BOTTOM)
        connect(binding.root.id, TOP, PARENT_ID, TOP)
    }

    /**
     * Converts dp to pixel value based on current display metrics.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    /**
     * Resets the view’s state: hides the element and clears pending transitions.
     */
    private fun reset() {
        // Ending transitions can fire their end callbacks. The flag makes those callbacks return,
        // so ending a transition does not start the next state.
        clearing = true
        TransitionManager.endTransitions(this)
        clearing = false

        // These are applied without beginDelayedTransition, so the card goes straight to hidden
        // and collapsed.
        applyConstraints(NotificationState.HIDDEN)
        applyConstraints(NotificationState.COLLAPSED)
    }

    /**
     * Performs the animation to show the notification with an overshoot effect.
     */
    private fun showWithAnimation() {
        animateTo(
            state = NotificationState.SHOWN,
            delay = 0L,
            duration = 400L,
            interpolator = OvershootInterpolator(2f)
        )
    }

    /**
     * Shows a notification with the given parameters.
     *
     * Steps:
     * 1. Reset any ongoing animations
     * 2. Update duration and bind new content
     * 3. Set or remove click action
     * 4. Trigger show animation on the main thread
     */
    fun show(notification: Notification) {
        duration = notification.duration
        // Resetting before binding stops any sequence still running from an earlier notification,
        // and the card starts from hidden.
        reset()
        bindContent(
            icon = notification.icon,
            title = notification.title,
            subtitle = notification.subtitle,
            background = notification.background
        )
        setClickAction(notification.action)

        // The handler is null while the view is not attached to a window. In that case the
        // notification is dropped, not queued.
        val handler = handler
        if (handler != null) {
            // Posting runs the show transition in a later message, after reset and the new content
            // have been applied.
            handler.post { showWithAnimation() }
        } else {
            Timber.e("Handler is null, cannot show notification, skipping")
        }
    }

    /**
     * Represents the various visual states of a notification.
     */
    private enum class NotificationState {
        SHOWN,      // Fully visible
        HIDDEN,     // Slid off-screen
        COLLAPSED,  // Minimal visible
        EXPANDED    // Fully expanded
    }

    /**
     * Data class representing a notification to be displayed.
     *
     * @param icon Drawable resource ID for the icon.
     * @param title Notification title.
     * @param subtitle Optional notification subtitle.
     * @param duration Duration the view remains visible (in ms).
     * @param background Drawable resource ID for background.
     * @param action Optional lambda executed when clicked.
     */
    data class Notification(
        @param:DrawableRes val icon: Int,
        val title: String,
        val subtitle: String? = null,
        val duration: Long = 2000L,
        @param:DrawableRes val  background: Int = R.drawable.notificationBackground,
        val action: (() -> Unit)? = null
    )

    companion object
}
