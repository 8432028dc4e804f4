/*
 * Runs a speed test through SpeedTestViewModel behind a full-screen, frameless dialog and reacts
 * to each state the view model publishes. onViewCreated subscribes to the state LiveData with the
 * view's lifecycle and then calls start; onDestroy calls stop. Progress states are only logged. A
 * completed state converts the bit rate to megabits, opens the result activity, finishes the host
 * activity and dismisses this dialog. An error state hands control to the choice dialog.
 */
package app.speedtest.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.settings.SpeedTestResultActivity
import java.math.BigDecimal
import kotlin.math.pow
import org.koin.androidx.viewmodel.ext.android.viewModel
import resources.R
import timber.log.Timber

/**
 *
 * A [DialogFragment] that shows the speed test screen to perform app speed tests.
 *
 */
internal class SpeedTestDialogFragment : DialogFragment() {

    private val viewModel by viewModel<SpeedTestViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val wlp = dialog?.window?.attributes
        wlp?.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.speed_test_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.speedTestCloseButton).setOnClickListener {
            onCloseClick(it)
        }

        // The view is the lifecycle owner here. Progress is only logged, completion opens the
        // result screen, and an error swaps this dialog for the choice dialog.
        viewModel.state.observe(viewLifecycleOwner) { speedTestState ->
            when (speedTestState) {
                is SpeedTestProgress -> {

                    Timber.i("[PROGRESS] progress : ${speedTestState.progress}%")
                    Timber.i("[PROGRESS] rate in octet/s : ${speedTestState.report.transferRateOctet}")
                    Timber.i("[PROGRESS] rate in bit/s   : ${speedTestState.report.transferRateBit}")
                }
                is SpeedTestCompleted -> {
                    val speedInBitsPerSeconds = speedTestState.report.transferRateBit
                    // Multiplies the rate by 10^-6 to get megabits per second. For example,
                    // 25,300,000 bit/s becomes 25.3.
                    val speedInMegaBitsPerSeconds = (speedInBitsPerSeconds * BigDecimal.valueOf(10.0.pow(-6)))

                    Timber.d("[COMPLETED] rate in octet/s : ${speedTestState.report.transferRateOctet}")
                    Timber.d("[COMPLETED] rate in bit/s   : ${speedTestState.report.transferRateBit}")
                    Timber.d("[COMPLETED] rate in bit/s   : $speedInMegaBitsPerSeconds")

                    // If the fragment is already detached, context is null and the result is
                    // dropped, with no navigation and no dismissal.
                    context?.let {
                        // BigDecimal.toInt drops the fraction, so 25.3 Mbit/s is passed to the
                        // result activity as 25.
                        SpeedTestResultActivity.start(it, speedInMegaBitsPerSeconds.toInt())
                        activity?.finish()
                        dismissAllowingStateLoss()
                    }
                }
                is SpeedTestError -> {
                    Timber.e("[ERROR] Error : ${speedTestState.speedTestError}%")
                    Timber.e("[ERROR] message : ${speedTestState.errorMessage}%")

                    activity?.let {
                        // Both dialogs share this tag. If the lookup finds a choice dialog, that
                        // dialog is dismissed and this one stays open. Otherwise a new choice
                        // dialog is shown and this one is dismissed.
                        val dialog = it.supportFragmentManager.findFragmentByTag("fragment_tag_speed_test")

                        if (dialog is SpeedTestChoiceDialogFragment) {
                            dialog.dismissAllowingStateLoss()
                        } else {
                            SpeedTestChoiceDialogFragment.newInstance().show(it.supportFragmentManager, "fragment_tag_speed_test")
                            dismissAllowingStateLoss()
                        }
                    }
                }
                // Matched by equality rather than by type, so SpeedTestIdle is a single instance.
                SpeedTestIdle -> {
                    /* do nothing */
                }
            }
        }

        // Called after the observer is registered, and again each time the view is recreated.
        viewModel.start()
    }

    override fun onDestroy() {
        // Runs on every destroy, including after the close button, completion or an error
        // dismisses the dialog.
        viewModel.stop()
        super.onDestroy()
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismissAllowingStateLoss()
    }

    companion object Factory {

        fun newInstance(): SpeedTestDialogFragment = SpeedTestDialogFragment().apply {
            retainInstance = true
        }
    }
}
