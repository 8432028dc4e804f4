/*
 * A full-screen, frameless dialog that shows a title passed in through its arguments, and logs a
 * settings-loading screen event when it attaches. newInstance stores the title under the "title"
 * key. The lazy title property reads it back, and onViewCreated writes it into the message text of
 * the inflated binding. The binding exists only between onCreateView and onDestroyView, so any
 * code that touches it must run inside that window.
 */
package app.speedtest.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.core.api.service.analytics.Analytics
import app.ui.binding.LottieLayoutBinding
import org.koin.android.ext.android.inject
import resources.R

/**
 *
 * A [DialogFragment] that is shown during loading states and displays a title.
 *
 */
internal class LoadingDialogFragment : DialogFragment() {

    /**
     * Read once, on first access. If the arguments bundle or the "title" key is missing, the title
     * is an empty string.
     */
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }

    private val analytics by inject<Analytics>()

    private var binding: LottieLayoutBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        analytics.logScreen(Analytics.ScreenTag.SETTINGS_LOADING)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val wlp = dialog?.window?.attributes
        wlp?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LottieLayoutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is non-null here because onCreateView assigned it before this callback runs.
        binding!!.messageText.text = title
    }

    companion object Factory {

        fun newInstance(title: String) = LoadingDialogFragment().apply {
            retainInstance = true
            // With isCancelable set to false, back presses and touches outside the dialog do not
            // close it, so only a dismiss call removes it.
            isCancelable = false

            val args = Bundle()
            args.putString("title", title)
            arguments = args
        }
    }
}
