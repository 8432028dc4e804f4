/*
 * Shows a full-screen virtual gamepad that exists only while a virtual controller is plugged into
 * the shared RemoteControlViewModel. It is plugged on attach under a localized name and unplugged
 * on detach. Touch actions from the gamepad view go straight to the view model, which acts as its
 * action listener. The dialog closes whenever trackpadVisible turns false, and cancelling it calls
 * hideTrackpad.
 */
package com.sylemex.shadow.client.companion

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import app.remote.input.BaseRemoteDialogFragment
import app.remote.input.RemoteControlViewModel
import app.ui.binding.GamepadLayoutBinding
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import res.R

class VirtualControllerDialog : BaseRemoteDialogFragment() {

    private lateinit var binding: GamepadLayoutBinding
    private val analytics: Analytics by inject()
    private val viewModel: RemoteControlViewModel by sharedViewModel()

    // Legacy immersive mode flags, used on API 30 and below
    private fun hideSystemUi() {
        val decorView = this.dialog?.window?.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView?.systemUiVisibility = uiOptions
    }

    /**
     * From API 31 up, the bars are hidden through the insets controller, and a swipe shows them
     * briefly. The legacy branch ignores the window parameter and works on the dialog's own decor
     * view.
     */
    override fun applyFullScreen(window: View) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            hideSystemUi()
        } else {
            // If no controller is returned, nothing is hidden.
            ViewCompat.getWindowInsetsController(window)?.apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Plugging here and unplugging in onDetach pairs the two calls over each attach cycle.
        viewModel.plugGamepad(resources.getString(R.string.gamepad_virtual_controller))
        analytics.logScreen(Analytics.ScreenTag.REMOTE_CONTROL_VIRTUAL_CONTROLLER)
    }

    override fun onDetach() {
        // Unplugs before super.onDetach, while the fragment is still attached.
        viewModel.unplugGamepad()
        super.onDetach()
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or a touch outside tells the view model the trackpad is hidden, so other
        // observers of trackpadVisible also see false.
        viewModel.hideTrackpad()
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setFullScreenDialog()
        // Unlike the other dialogs, this uses the fragment's layoutInflater with no container
        // instead of the passed inflater.
        binding = GamepadLayoutBinding.inflate(layoutInflater)
        binding.gamepadView.setActionListener(viewModel)

        viewModel.trackpadVisible.observe(viewLifecycleOwner, Observer {
            // Only false dismisses, and true is ignored. LiveData delivers its current value on
            // observe, so if it already holds false, the dialog closes right after its view is
            // created. Tying the observer to viewLifecycleOwner stops it when the view is
            // destroyed.
            if (!it) dismissAllowingStateLoss()
        })

        return binding.root
    }

    companion object {
        fun newInstance(): VirtualControllerDialog {
            return VirtualControllerDialog()
        }
    }
}
