package app.speedtest.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import resources.R

/**
 *
 * A [DialogFragment] that asks the user to confirm the shutdown.
 *
 */
internal class ShutdownDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance. Tapping shutdown or cancel on an instance built any other way
     * only closes the dialog.
     */
    private lateinit var callback: ShutdownCallback

    private val analytics by inject<Analytics>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logged on every attach, so a retained instance that is reattached after host recreation
        // logs the screen again.
        analytics.logScreen(Analytics.ScreenTag.SHUTDOWN_CONFIRMATION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog window is shown by then; this makes the dialog
        // full-screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val wlp = dialog?.window?.attributes
        wlp?.windowAnimations = R.style.dialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shutdown_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shutdown and cancel only notify the callback and leave closing to it, while the dismiss
        // button closes without any callback.
        view.findViewById<View>(R.id.shutdownButton).setOnClickListener { onShutdownClick(it) }
        view.findViewById<View>(R.id.shutdownCancelButton).setOnClickListener { onCancelClick(it) }
        view.findViewById<View>(R.id.shutdownDismissButton).setOnClickListener { onDismissClick(it) }
    }

    private fun onShutdownClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (::callback.isInitialized) callback.shutdown() else dismissAllowingStateLoss()
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (::callback.isInitialized) callback.onCancel() else dismissAllowingStateLoss()
    }

    private fun onDismissClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Allows dismissal even after the host has saved its state.
        dismissAllowingStateLoss()
    }

    /**
     *
     * Callback interface to handle the actions of the shutdown dialog.
     *
     */
    interface ShutdownCallback {

        /**
         *
         * Callback that is triggered when the shutdown button is pressed.
         *
         */
        fun shutdown()

        /**
         *
         * Callback that is triggered when the cancel button is pressed.
         *
         */
        fun onCancel()
    }

    companion object Factory {

        /**
         * With retainInstance, this instance and its callback are kept across host recreation.
         */
        fun newInstance(controllerCallback: ShutdownCallback): ShutdownDialogFragment {
            return ShutdownDialogFragment().apply {
                retainInstance = true
                callback = controllerCallback
            }
        }
    }
}
