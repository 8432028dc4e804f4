/*
 * Shows one TV settings sub-list and handles the requests its view model sends. The screen is
 * chosen by the value passed in the launch intent. onCreate inflates the layout, picks the view
 * model for that screen, fills the header and empty texts, attaches the adapter, then subscribes
 * to the view model streams. The list stream feeds the adapter; the dialog stream runs a click
 * action or shows a SettingsDialogFragment. Permission requests go through PermissionRequester,
 * whose results return via onRequestPermissionsResult, and the loading stream shows a loading
 * dialog or closes the screen. Each resume logs an analytics tag for the same screen.
 */
package com.sylemex.shadow.settings.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.display.DisplayFrameRateViewModel
import app.display.DisplayResolutionViewModel
import app.display.DisplayScalingViewModel
import app.permission.PermissionRequester
import app.speedtest.dialogs.LoadingDialogFragment
import app.streaming.StreamingProfileViewModel
import app.ui.binding.GuidelineListBinding
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.utils.Optional
import ui.item.DialogRequest
import ui.item.SettingItem
import ui.item.SettingsItemCache
import ui.item.NavigationTarget as SettingsScreen
import app.settings.BaseViewModel as BaseSettingsViewModel
import event.EventObserver
import kotlin.properties.Delegates
import list.SettingsAdapter
import list.SolidDividerDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import res.R
import settings.AudioSettingsViewModel

class SettingsSubListActivityTV : AppCompatActivity(), SettingsAdapter.OnSettingsItemFocusListener {

    companion object Launcher {

        /**
         * The screen is stored under the key that the screen getter reads back.
         */
        fun start(context: Context, screen: SettingsScreen) {
            val intent = Intent(context, SettingsSubListActivityTV::class.java)
            intent.putExtra("EXTRA_SETTINGS_SCREEN", screen)
            context.startActivity(intent)
        }

    }

    private val analytics: Analytics by inject()
    /**
     * Throws IllegalStateException if read before initViewModel assigns it, so observeViewModel
     * must come after it.
     */
    private var settingsViewModel: BaseSettingsViewModel by Delegates.notNull()
    private val permissionHandler by lazy { PermissionRequester(this) }
    /**
     * Created on first use in setupViews; this activity is passed as its focus listener, whose
     * onItemFocused does nothing.
     */
    private val adapter by lazy { SettingsAdapter(this, analytics) }

    private lateinit var binding: GuidelineListBinding
    private var dialog: LoadingDialogFragment? = null

    /**
     * Re-reads the intent extra on each access. getSerializableExtra requires the screen to have
     * been stored as Serializable, and the cast fails if the extra is absent.
     */
    private val screen: SettingsScreen
        get() = intent!!.getSerializableExtra("EXTRA_SETTINGS_SCREEN") as SettingsScreen

    override fun onItemFocused(settingsItem: SettingItem) = Unit

    /**
     * Covers the five screens a TV sub-list shows, as do setupViews and onResume; any other screen
     * is not implemented there. Display screens get their view model bound to the primary display.
     */
    private fun initViewModel(screen: SettingsScreen) {
        settingsViewModel = when (screen) {
            SettingsScreen.RESOLUTION -> getViewModel<DisplayResolutionViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.FRAME_RATE -> getViewModel<DisplayFrameRateViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.SCALING -> getViewModel<DisplayScalingViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.AUDIO_OUT_QUALITY -> getViewModel<AudioSettingsViewModel>()
            SettingsScreen.STREAMING_PROFILE -> getViewModel<StreamingProfileViewModel>()
            else -> TODO()
        }
    }

    private fun setupViews(screen: SettingsScreen) {
        // The empty text and the header are both chosen from the same five screens, one string
        // each.
        binding.emptyView.text = when (screen) {
            SettingsScreen.RESOLUTION -> getString(R.string.no_resolution_available)
            SettingsScreen.FRAME_RATE -> getString(R.string.no_frame_rate_available)
            SettingsScreen.SCALING -> getString(R.string.no_scaling_available)
            SettingsScreen.AUDIO_OUT_QUALITY -> getString(R.string.no_audio_out_quality_available)
            SettingsScreen.STREAMING_PROFILE -> getString(R.string.no_streaming_profile_available)
            else -> TODO()
        }
        binding.headerView.text = when (screen) {
            SettingsScreen.RESOLUTION -> getString(R.string.settings_video_display_resolution)
            SettingsScreen.FRAME_RATE -> getString(R.string.settings_video_display_frame_rate)
            SettingsScreen.SCALING -> getString(R.string.settings_video_display_scaling)
            SettingsScreen.AUDIO_OUT_QUALITY -> getString(R.string.settings_audio_out_quality)
            SettingsScreen.STREAMING_PROFILE -> getString(R.string.settings_network_streaming_profile)
            else -> TODO()
        }
        binding.listView.adapter = adapter
        binding.listView.addItemDecoration(SolidDividerDecoration(this))
        // With no item animator, submitList updates redraw without change animations.
        binding.listView.itemAnimator = null
        binding.actionButton.setOnClickListener { finish() }
    }

    private fun observeViewModel() {
        // Called before any observer is attached. LiveData then delivers each stream's current
        // value once the activity is started, so the first list reaches handleSettingsSections
        // that way.
        settingsViewModel.clearAppData()
        settingsViewModel.customerEmail.observe(this, ::handleSettingsSections)
        settingsViewModel.emailData.observe(
            this,
            EventObserver {
                // Only ClickAction and ConfirmDialog are handled; any other DialogRequest is
                // ignored.
                if (it is DialogRequest.ClickAction) {
                    handleDialogAction(it)
                } else if (it is DialogRequest.ConfirmDialog) {
                    showMessageDialog(it)
                }
            }
        )
        // Each emitted value is passed to PermissionRequester, which needs the forwarded results
        // below.
        settingsViewModel.tvState.observe(this, EventObserver { permissionHandler.requestPermission(it) })
        settingsViewModel.logoutResult.observe(this, ::handleLoading)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // The binding must exist before setupViews writes to it, and the view model before it is
        // observed.
        binding = GuidelineListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViewModel(screen)
        setupViews(screen)
        observeViewModel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded after super so that requests started through tvState receive their outcome.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // The screen tag is logged on every resume, including a return from another activity, not
        // only on creation.
        analytics.logScreen(
            when (screen) {
                SettingsScreen.RESOLUTION -> Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION
                SettingsScreen.FRAME_RATE -> Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE
                SettingsScreen.SCALING -> Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_SCALING
                SettingsScreen.AUDIO_OUT_QUALITY -> Analytics.ScreenTag.SETTINGS_AUDIO_OUT_QUALITY
                SettingsScreen.STREAMING_PROFILE -> Analytics.ScreenTag.SETTINGS_NETWORK_STREAMING_PROFILE
                else -> TODO()
            }
        )
    }

    private fun handleLoading(loadingResult: Optional<*>) {
        // A non-null cache shows a LoadingDialogFragment with its message and keeps it in dialog.
        // Any other value type makes the cast throw ClassCastException.
        dialog =
            (loadingResult.get() as SettingsItemCache?)?.let { cache ->
                LoadingDialogFragment.newInstance(cache.message).also {
                    it.show(supportFragmentManager, null)
                }
            } ?: run {
                // Nothing left to load: close the screen
                finish()
                null
            }
    }

    private fun handleSettingsSections(settingsSections: List<SettingItem>) {
        // The list is handed to the adapter, which updates the rows from the new list.
        adapter.submitList(settingsSections)
    }

    private fun handleDialogAction(dialogAction: DialogRequest.ClickAction) {
        // The action runs before any finish, so it still runs while the activity is alive;
        // autoDismiss true leaves the screen open.
        dialogAction.onAction.invoke()
        if (!dialogAction.autoDismiss) {
            finish()
        }
    }

    private fun showMessageDialog(confirmDialog: DialogRequest.ConfirmDialog) {
        // Each ConfirmDialog builds and shows a new dialog; its callbacks run from the dialog's
        // buttons, not from this activity.
        SettingsDialogFragment.Builder()
            .setTitle(confirmDialog.title)
            .setMessage(confirmDialog.message)
            .setPositiveButton(confirmDialog.positiveText, confirmDialog.onPositiveAction)
            .setNegativeButton(confirmDialog.negativeText, confirmDialog.onNegativeAction)
            .build()
            .show(supportFragmentManager, null)
    }

}
