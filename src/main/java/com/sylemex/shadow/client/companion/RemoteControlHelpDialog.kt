/*
 * Shows a full-screen help dialog with six remote-control tips, a button that opens a help web
 * page, and a title made of the app version plus, when signed in, a gap name. Dependencies come
 * from Koin injection, and the screen view is logged on attach. The whole view is built in
 * onCreateView, which wires the close icon, the tip list, the link button and the title in that
 * order.
 */
package com.sylemex.shadow.client.companion

import adapters.TipsAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.remote.input.BaseRemoteDialogFragment
import app.ui.binding.ListPageBinding
import app.util2.IntentHelper
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import org.koin.android.ext.android.inject
import model.IconLabelPair
import res.R

class RemoteControlHelpDialog : BaseRemoteDialogFragment() {

    private lateinit var binding: ListPageBinding
    private val configuration: ApplicationConfiguration by inject()
    private val shadowService: ShadowService by inject()
    private val analytics: Analytics by inject()

    /**
     * Returns null when the auth status is anything but Authenticated, or when gapInfo or its name
     * is null; the title then keeps only the version line.
     */
    private fun getGapName(): String? = (shadowService.currentAuthStatus() as? ShadowService.AuthStatus.Authenticated)?.gapInfo?.name

    override fun onAttach(context: Context) {
        super.onAttach(context)
        analytics.logScreen(Analytics.ScreenTag.REMOTE_CONTROL_HELP)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setFullScreenDialog()
        binding = ListPageBinding.inflate(inflater, container, false)

        binding.iconImage.setOnClickListener {
            // dismissAllowingStateLoss lets the dialog close even after the fragment state has
            // been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }

        binding.itemList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The tips are a fixed list of drawable and string resource pairs, submitted once each
            // time the view is created.
            adapter = TipsAdapter().apply {
                submitList(
                    listOf(
                        IconLabelPair(R.drawable.ic_remote_control_tip_1, R.string.remote_control_tip_1),
                        IconLabelPair(R.drawable.ic_remote_control_tip_2, R.string.remote_control_tip_2),
                        IconLabelPair(R.drawable.ic_remote_control_tip_3, R.string.remote_control_tip_3),
                        IconLabelPair(R.drawable.ic_remote_control_tip_4, R.string.remote_control_tip_4),
                        IconLabelPair(R.drawable.ic_remote_control_tip_5, R.string.remote_control_tip_5),
                        IconLabelPair(R.drawable.ic_remote_control_tip_6, R.string.remote_control_tip_6)
                    )
                )
            }
        }

        binding.toggleButton.setOnClickListener {
            IntentHelper.openUrl(requireContext(), getString(R.string.remote_client_control_help_url))
        }

        // Example: with versionName 1.2 and gap name X, the title is the version label, a space
        // and 1.2, then a line break, the gap label, a space and X. With no gap name, the elvis
        // adds an empty string and the title stays on one line.
        val name = getString(R.string.version_label) + " " + configuration.versionName
        binding.titleText.text = name + (getGapName()?.let { "\n" + getString(R.string.gap_label) + " $it" } ?: "")
        return binding.root
    }

    companion object {
        /**
         * Takes no arguments, so the dialog carries no bundle state.
         */
        fun newInstance(): RemoteControlHelpDialog {
            return RemoteControlHelpDialog()
        }
    }
}
