/*
 * Shows a full-screen, frameless dialog of choices that drive a view model shared with the host
 * activity: start a session, stop one, or go on without the remote screen. newInstance stores in
 * the arguments whether the stop row appears. onCreateView reads that flag and wires each row to
 * one view model call. Cancelling the dialog takes the same path as choosing to continue without
 * the remote screen.
 */
package app.remote

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.R
import app.renderer.RendererViewModel
import app.ui.binding.DialogSettingsBinding
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RemoteControlDialog : DialogFragment() {

    private val viewModel: RendererViewModel by sharedViewModel()

    private val analytics: Analytics by inject()

    /**
     * False when arguments are missing, so the stop row stays hidden.
     */
    private val showRemoteControl
        get() = arguments?.getBoolean("showRemoteControl") ?: false

    private lateinit var binding: DialogSettingsBinding

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.startWithoutRemoteScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.dialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog
            ?.window
            ?.attributes
            ?.windowAnimations = R.style.dialogAnimation
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logs the screen on every attach, including a re-attach of this retained instance to a
        // new activity.
        analytics.logScreen(Analytics.ScreenTag.REMOTE_CLIENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogSettingsBinding.inflate(inflater, container, false)
        if (showRemoteControl) {
            binding.row1.visibility = View.VISIBLE
        } else {
            binding.row1.visibility = View.GONE
        }

        binding.row3.setOnClickListener { viewModel.startSession() }
        binding.row1.setOnClickListener { viewModel.stopSession() }
        binding.row2.setOnClickListener { viewModel.startWithoutRemoteScreen() }
        binding.toggleButton.setOnClickListener { viewModel.startWithoutRemoteScreen() }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is built, so its size is set here to fill the
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        fun newInstance(showRemoteControl: Boolean): RemoteControlDialog {
            return RemoteControlDialog().apply {
                setRetainInstance(true)
                arguments = Bundle().apply {
                    putBoolean("showRemoteControl", showRemoteControl)
                }
            }
        }
    }
}
