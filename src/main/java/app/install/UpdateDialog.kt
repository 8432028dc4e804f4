/*
 * Full-screen dialog that follows the install states emitted by the shared RendererViewModel's
 * rebootEvent, swapping in a different layout when the state's class changes and refreshing the
 * progress layout on every emission. onAttach registers the observer, which clears the FrameLayout
 * root from onCreateView, inflates a binding through createView, and records it in binding and
 * viewState before calling updateViewState. Buttons in each layout log an analytics event and call
 * acceptReboot or skipUpdate on the view model, and cancelling the dialog calls requestClose.
 * onDetach removes the observer and resets viewState, so the next attach rebuilds the layout.
 */
package app.install

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import app.R
import app.renderer.RendererViewModel
import app.ui.binding.ButtonRowBinding
import app.ui.binding.ButtonTextLayoutBinding
import app.ui.binding.DualSwitchBinding
import app.ui.binding.ImageListBinding
import app.ui.binding.SliderLayoutBinding
import com.google.android.material.slider.setCustomThumbDrawable
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class UpdateDialog : DialogFragment() {

    private val viewModel: RendererViewModel by sharedViewModel()
    private val analytics: Analytics by inject()

    private var binding: ViewBinding? = null
    /**
     * Holds the state the current layout was built for. Only its class is compared, so repeated
     * Progress emissions reuse one layout; Cancelled, set at start and on detach, makes a state of
     * any other class rebuild.
     */
    private var viewState: InstallState = InstallState.Cancelled
    /**
     * Stays OptionalUpdate until an EnvironmentSwitch state sets it to Mandatory, and is not reset
     * on detach.
     */
    private var reason: UpdateType = UpdateType.OptionalUpdate

    /**
     * Picks the layout by state subclass, logs the matching analytics screen and wires the
     * buttons. The binding is inflated without attaching, so the caller adds its root. The reason
     * only alters texts in the Progress and DiskFull layouts, and state classes not listed throw
     * IllegalArgumentException.
     */
    private fun createView(layout: FrameLayout, state: InstallState, reason: UpdateType): ViewBinding {
        Timber.e("createView($layout, $state)")
        return when (state) {
            is InstallState.Idle -> {
                analytics.logScreen(Analytics.ScreenTag.UPDATE_EMERGENCY)
                DualSwitchBinding.inflate(layoutInflater, layout, false).apply {
                    secondButton.setOnClickListener {
                        analytics.log(Analytics.UpdateEmergency.Continue())
                        viewModel.skipUpdate()
                    }
                    firstButton.setOnClickListener {
                        analytics.log(Analytics.UpdateEmergency.Retry())
                        viewModel.acceptReboot()
                    }
                }
            }
            is InstallState.Progress -> {
                analytics.logScreen(Analytics.ScreenTag.UPDATE_IN_PROGRESS)
                SliderLayoutBinding.inflate(layoutInflater, layout, false).apply {
                    valueText.text = InstallMessages.updateTitle(root.context, reason)
                    InstallMessages.updateMessage(root.context, reason)?.let {
                        subtitle.text = it
                    } ?: run { subtitle.visibility = View.GONE }
                    // The status title and percentage label are hidden unless InstallMessages
                    // reports the reason as an environment change.
                    if (!InstallMessages.isEnvironmentChange(updateType = reason)) {
                        title.visibility = View.GONE
                        minLabel.visibility = View.GONE
                    }
                    slider.setCustomThumbDrawable(R.drawable.update_slider)

                    (icon.drawable as? AnimatedVectorDrawable)?.start()
                }
            }
            is InstallState.EnvironmentSwitch -> {
                analytics.logScreen(Analytics.ScreenTag.UPDATE_MANDATORY)
                ImageListBinding.inflate(layoutInflater, layout, false).apply {
                    // The target's display name fills all three texts, while both icons come from
                    // each environment's stage drawable.
                    val target = state.targetEnvironment.getDisplayName(root.context)

                    firstIcon.setImageResource(state.currentEnvironment.stage)
                    thirdIcon.setImageResource(state.targetEnvironment.stage)

                    secondaryText.text = getString(R.string.scenario_mandatory_update_description, target)
                    primaryText.text = getString(R.string.new_dev_environment_title, target)
                    button.setText(getString(R.string.default_environment, target))

                    button.setOnClickListener {
                        analytics.log(Analytics.UpdateMandatory.Accept())
                        viewModel.acceptReboot()
                    }
                }
            }
            is InstallState.Finished -> {
                analytics.logScreen(Analytics.ScreenTag.UPDATE_OPTIONAL)
                ButtonTextLayoutBinding.inflate(layoutInflater, layout, false).apply {
                    secondToggle.setOnClickListener {
                        analytics.log(Analytics.UpdateOptional.Accept())
                        viewModel.acceptReboot()
                    }
                    firstToggle.setOnClickListener {
                        analytics.log(Analytics.UpdateOptional.Skip())
                        viewModel.skipUpdate()
                    }
                }
            }
            is InstallState.DiskFull -> {
                analytics.logScreen(Analytics.ScreenTag.UPDATE_DISK_FULL)
                ButtonRowBinding.inflate(layoutInflater, layout, false).apply {
                    // Mandatory updates get the critical headline and show the secondary text,
                    // while other reasons hide it.
                    if (reason is UpdateType.Mandatory) {
                        primaryText.text = getString(R.string.battery_critical)
                        secondaryText.visibility = View.VISIBLE
                    } else {
                        primaryText.text = getString(R.string.battery_free_space)
                        secondaryText.visibility = View.GONE
                    }
                    // The amount to free, in megabytes, is formatted into the failure message.
                    tertiaryText.text = getString(R.string.update_fail_message, state.megabytesToFree)
                    button.setOnClickListener {
                        analytics.log(Analytics.UpdateDiskFull.Understand())
                        viewModel.skipUpdate()
                    }
                }
            }
            is InstallState.Failed ->
                SliderLayoutBinding.inflate(layoutInflater, layout, false).apply {
                    // Failed reuses the progress layout with fixed OptionalUpdate texts and no
                    // subtitle, and it logs no analytics screen.
                    valueText.text = InstallMessages.updateTitle(root.context, UpdateType.OptionalUpdate)

                    subtitle.visibility = View.GONE
                    if (!InstallMessages.isEnvironmentChange(updateType = UpdateType.OptionalUpdate)) {
                        title.visibility = View.GONE
                        minLabel.visibility = View.GONE
                    }
                    slider.setCustomThumbDrawable(R.drawable.update_slider)

                    (icon.drawable as? AnimatedVectorDrawable)?.start()
                }
            else -> throw IllegalArgumentException("Illegal view state ${state::class.java.simpleName}")
        }
    }

    /**
     * Acts only on Progress states when the binding is a SliderLayoutBinding, and otherwise
     * returns. A non-negative current animates the slider over 800 ms from its present value to
     * its share of valueTo: with valueTo 100, current 3 and total 4 it moves to 75. A negative
     * current skips the animation but still refreshes the texts.
     */
    private fun updateViewState(view: ViewBinding?, state: InstallState) {
        Timber.e("updateViewState(${this.view}, $state)")
        if (state is InstallState.Progress) {
            val binding = view as? SliderLayoutBinding ?: return

            if (state.current >= 0) {
                val from = binding.slider.value
                val to = binding.slider.valueTo * state.current / state.total
                val animator = ValueAnimator.ofFloat(from, to)

                animator.apply {
                    interpolator = DecelerateInterpolator()
                    duration = 800
                    addUpdateListener {
                        val progress = it.animatedValue as Float
                        binding.slider.value = progress
                        // The percentage is relative to valueTo and truncated, so 37.9 of 100
                        // shows "37 %".
                        binding.minLabel.text = "${(progress / binding.slider.valueTo * 100).toInt()} %"
                    }
                    start()
                }
            }

            binding.run {
                InstallMessages.statusMessage(
                    root.context,
                    state.status,
                    state.componentName,
                    state.currentStep,
                    state.totalStep
                )?.let {
                    title.text = it
                }

                maxLabel.text = InstallMessages.progressTip(root.context, state.componentName)
            }
        }
    }

    init {
        // Keeps this instance and its fields across configuration changes. onDetach still resets
        // viewState, so the recreated view gets a fresh layout.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // An empty container that the observer in onAttach fills. Its type is checked there before
        // layouts are swapped.
        return FrameLayout(requireContext())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        viewModel.rebootEvent.observe(this) { state ->
            if (state != null) {
                // The reason is set before the rebuild check, so layouts built from this or later
                // states see Mandatory.
                if (state is InstallState.EnvironmentSwitch) reason = UpdateType.Mandatory(state.currentEnvironment, state.targetEnvironment)
                // If the view is missing or is not a FrameLayout, no layout is built and only
                // updateViewState runs on the old binding.
                if (viewState::class != state::class && view is FrameLayout) {
                    val parent = view as FrameLayout

                    parent.removeAllViews()

                    binding = createView(parent, state, reason)
                    viewState = state
                    parent.addView(binding!!.root)
                }
                // Runs on every emission, including those that did not rebuild, so Progress
                // updates reach the existing slider.
                updateViewState(binding, state)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // onAttach registers a new observer on each attach, so removing them here prevents
        // duplicate callbacks after re-attaching.
        viewModel.rebootEvent.removeObservers(this)
        viewState = InstallState.Cancelled
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling, for example by pressing back, asks the view model to close the flow.
        viewModel.requestClose()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onResume() {
        super.onResume()

        // Hides the navigation UI in immersive full-screen mode
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                // The sticky flag lets system bars revealed by a swipe hide again on their own.
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onStart() {
        super.onStart()

        // Stretches the dialog window to fill the screen each time it starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        fun newInstance() = UpdateDialog()
    }
}
