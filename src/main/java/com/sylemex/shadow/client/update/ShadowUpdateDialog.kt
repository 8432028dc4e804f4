/*
 * A full-screen, frameless dialog fragment that leads the user through a client update. It opens
 * on a mandatory or an optional screen, may switch to a skip confirmation, and shows animated
 * install progress. setViewState inflates each screen into a bare FrameLayout root and swaps the
 * children only when the state actually changes. Button taps, cancelling and progress reaching 100
 * are reported to an UpdateActionListener, which has to be set through create before the fragment
 * is created. setProgress can only be called once the view exists, because it casts view.
 */
package com.sylemex.shadow.client.update

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.ViewIds.update_mandatory_subtitle
import com.sylemex.shadow.ViewIds.update_mandatory_title
import com.sylemex.shadow.ViewIds.update_mandatory_update
import com.sylemex.shadow.ViewIds.update_optional_skip
import com.sylemex.shadow.ViewIds.update_optional_update
import com.sylemex.shadow.ViewIds.update_progress_bar
import com.sylemex.shadow.ViewIds.update_progress_status
import com.sylemex.shadow.ViewIds.update_progress_text
import com.sylemex.shadow.ViewIds.update_skip_button
import com.sylemex.shadow.client.ShadowClientInstallerStatus
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadowcloudgaming.R
import java.util.Locale

class ShadowUpdateDialog : DialogFragment() {
    /**
     * onInstallUpdate comes from either update button, onSkipUpdate from the skip screen's button,
     * onCancel from cancelling the dialog, and onUpdateFinished from the progress animation
     * reaching 100.
     */
    interface UpdateActionListener {
        fun onCancel()

        fun onInstallUpdate()
        fun onSkipUpdate()

        fun onUpdateFinished()
    }

    private enum class ViewState {
        UNDEFINED,
        MANDATORY,
        OPTIONAL,
        PROGRESS,
        SKIP
    }

    internal lateinit var listener: UpdateActionListener

    private var isMandatory = false
    private var targetEnvironment: String? = null
    /**
     * The screen currently inflated into the root. UNDEFINED means no screen has been inflated
     * yet.
     */
    private var viewState = ViewState.UNDEFINED

    /**
     * Returns early when the state is unchanged. Because of this, repeated setProgress calls keep
     * the same progress layout, and each animation starts from the bar's current value instead of
     * from a freshly inflated bar.
     */
    private fun setViewState(viewState: ViewState) {
        if (viewState == this.viewState) {
            return
        }

        this.viewState = viewState

        // Fails if the view has not been created yet, since view is then null.
        val content = view as FrameLayout
        content.removeAllViews()

        val inflated = when (viewState) {
            ViewState.MANDATORY -> {
                val view = layoutInflater.inflate(
                    R.layout.view_update_mandatory,
                    content,
                    false
                )
                // Known keys map to string resources: "preprod" shows the beta label, null shows
                // the undefined label, and an unknown value such as "dev" appears as itself, as
                // "DEV". Locale.ROOT keeps the upper-casing independent of the user's locale.
                val humanEnvironment = when (val targetEnvironment = targetEnvironment) {
                    "prod" -> getString(R.string.update_environment_prod)
                    "preprod" -> getString(R.string.update_environment_beta)
                    "testing" -> getString(R.string.update_environment_alpha)
                    else -> targetEnvironment ?: getString(R.string.update_environment_undefined)
                }.toUpperCase(Locale.ROOT)
                view.findViewById<TextView>(update_mandatory_title)
                    .text = getString(R.string.update_mandatory_title, humanEnvironment)
                view.findViewById<TextView>(update_mandatory_subtitle)
                    .text = getString(R.string.update_mandatory_subtitle, humanEnvironment)
                view.findViewById<CompoundButton>(update_mandatory_update)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            listener.onInstallUpdate()
                        }
                    })
                view
            }
            ViewState.OPTIONAL -> {
                val view = layoutInflater.inflate(
                    R.layout.view_update_optional,
                    content,
                    false
                )
                view.findViewById<CompoundButton>(update_optional_update)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            listener.onInstallUpdate()
                        }
                    })
                view.findViewById<CompoundButton>(update_optional_skip)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // This button does not notify the listener. It only shows the skip
                            // screen, and that screen's button is what calls onSkipUpdate.
                            setViewState(ViewState.SKIP)
                        }
                    })
                view
            }
            ViewState.PROGRESS -> layoutInflater.inflate(
                R.layout.view_update_progress,
                content,
                false
            )
            ViewState.SKIP -> {
                val view = layoutInflater.inflate(
                    R.layout.view_update_skip,
                    content,
                    false
                )
                view.findViewById<CompoundButton>(update_skip_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            listener.onSkipUpdate()
                        }
                    })
                view
            }
            else -> throw IllegalArgumentException("Illegal view state")
        }

        content.addView(inflated)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here rather than earlier, once the dialog and its window exist.
        dialog?.window?.attributes?.apply {
            windowAnimations = R.style.ShadowMenuWindowAnimation
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the system without create, the dialog has no listener for its taps: it only
        // closes.
        if (!::listener.isInitialized) dismissAllowingStateLoss()

        // A theme of 0 lets DialogFragment pick its default theme for this style.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reset so that when the view is rebuilt, for example on a retained instance, the state
        // check in setViewState does not skip inflating into the new empty root.
        viewState = ViewState.UNDEFINED
        val view = FrameLayout(requireContext())
        view.background = ContextCompat.getDrawable(view.context, R.drawable.bg_application_soft)
        return view
    }

    override fun onStart() {
        super.onStart()

        // Set in onStart, once the dialog's window exists, so the dialog fills the screen.
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setViewState(
            when (isMandatory) {
                true -> ViewState.MANDATORY
                else -> ViewState.OPTIONAL
            }
        )
    }

    fun setProgress(
        installerStatus: ShadowClientInstallerStatus,
        completed: Int,
        total: Int
    ) {
        setViewState(ViewState.PROGRESS)

        val view = view as FrameLayout

        // A negative completed value leaves the bar and percentage untouched but still updates the
        // status text. With a non-negative value, completed 3 and total 4 give the integer
        // percentage 3 * 100 / 4 = 75.
        if (completed >= 0) {
            // Animates over 500 ms from the bar's present value to the new percentage, updating
            // the bar and the "N %" text on each frame.
            ValueAnimator.ofInt(
                view.findViewById<ProgressBar>(update_progress_bar).progress,
                completed * 100 / total
            )
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 500
                    addUpdateListener {
                        val progress = it.animatedValue as Int
                        view.findViewById<ProgressBar>(update_progress_bar).progress = progress
                        view.findViewById<TextView>(update_progress_text).text = "$progress %"
                        // The value reaches 100 at the end of an animation aimed at 100, so
                        // onUpdateFinished fires once per such animation. A later call that
                        // targets 100 again would fire it again.
                        if (progress == 100) {
                            listener.onUpdateFinished()
                        }
                    }
                    start()
                }
        }

        // A status not named here leaves the status text as it was.
        when (installerStatus) {
            ShadowClientInstallerStatus.STARTING_UNINSTALL,
            ShadowClientInstallerStatus.UNINSTALLS_SUCCEEDED,
            ShadowClientInstallerStatus.FAILED_UNINSTALL_OPERATION, ShadowClientInstallerStatus.SUCCESSFUL_UNINSTALL_OPERATION,
            ShadowClientInstallerStatus.NUKING_COMPONENT_SUCCEEDED,
            ShadowClientInstallerStatus.SUCCESSFUL_UNINSTALL_OPERATION_REBOOT_REQUIRED -> {
                view.findViewById<TextView>(update_progress_status)
                    .setText(R.string.update_progress_uninstalling)
            }
            ShadowClientInstallerStatus.STARTING_INSTALL,
            ShadowClientInstallerStatus.INSTALLS_SUCCEEDED,
            ShadowClientInstallerStatus.FAILED_INSTALL_OPERATION, ShadowClientInstallerStatus.SUCCESSFUL_INSTALL_OPERATION_REBOOT_REQUIRED -> {
                view.findViewById<TextView>(update_progress_status)
                    .setText(R.string.update_progress_installing)
            }
            ShadowClientInstallerStatus.INSTALLS_SUCCEEDED_REBOOTING,
            ShadowClientInstallerStatus.UNINSTALLS_SUCCEEDED_REBOOTING,
            ShadowClientInstallerStatus.NUKING_COMPONENT_REQUIRED_REBOOT -> {
                view.findViewById<TextView>(update_progress_status)
                    .setText(R.string.update_progress_rebooting)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(
            targetEnvironment: String?,
            mandatory: Boolean,
            listener: UpdateActionListener
        ): ShadowUpdateDialog {
            return ShadowUpdateDialog()
                .apply {
                    // Keeping the instance across configuration changes preserves the listener and
                    // these fields. Only a fresh instance made by the system arrives in onCreate
                    // without a listener.
                    retainInstance = true
                    // Read later, in onViewCreated, to choose between the mandatory and optional
                    // screens.
                    isMandatory = mandatory
                    this.targetEnvironment = targetEnvironment
                    // listener is lateinit: a dialog not built through create closes in onCreate.
                    this.listener = listener
                }
        }
    }
}
