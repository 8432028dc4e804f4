/*
 * A full-screen, frameless dialog that offers two paths: opening settings, or toggling the
 * speed-test dialog. The settings button launches SettingsActivity from the host activity and then
 * dismisses this dialog. The speed-test button looks up "fragment_tag_speed_test" in the
 * activity's fragment manager. If a SpeedTestDialogFragment is registered under that tag, it is
 * dismissed; otherwise a new one is shown under that tag. Either way, this choice dialog stays
 * open.
 */
package app.speedtest.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.settings.SettingsActivity
import resources.R

/**
 *
 * A [DialogFragment] that shows choices to proceed with different ways.
 *
 */
internal class SpeedTestChoiceDialogFragment : DialogFragment() {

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
        return inflater.inflate(R.layout.speed_test_choice_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.settingsButton).setOnClickListener {
            onSettingsClick(it)
        }

        view.findViewById<View>(R.id.speedTestButton).setOnClickListener {
            onSpeedTestClick(it)
        }
    }

    private fun onSettingsClick(@Suppress("UNUSED_PARAMETER") view: View) {
        SettingsActivity.launch(this.requireActivity())
        dismissAllowingStateLoss()
    }

    private fun onSpeedTestClick(@Suppress("UNUSED_PARAMETER") view: View) {

        // SpeedTestDialogFragment also uses this tag when it shows the choice dialog after an
        // error. The lookup can therefore return either dialog type, and only a
        // SpeedTestDialogFragment counts as already open.
        val dialog = requireActivity().supportFragmentManager.findFragmentByTag("fragment_tag_speed_test")

        if (dialog is SpeedTestDialogFragment) {
            dialog.dismissAllowingStateLoss()
        } else {
            SpeedTestDialogFragment.Factory.newInstance().show(requireActivity().supportFragmentManager, "fragment_tag_speed_test")
        }
    }

    companion object Factory {
        fun newInstance(): SpeedTestChoiceDialogFragment = SpeedTestChoiceDialogFragment().apply {
            // The instance is retained across configuration changes rather than recreated with the
            // activity.
            retainInstance = true
        }
    }
}
