/*
 * Hosts one settings screen, chosen by a NavigationTarget passed as an intent extra. That value
 * picks the toolbar label, the view model that supplies the list and the analytics tag. onCreate
 * must run createViewModel before observeViewModel, because settingsViewModel is a notNull
 * delegate. The view model's LiveData streams drive the screen: item lists go to the adapter, and
 * one-shot events wrapped in EventObserver open dialogs, request permissions or start the
 * renderer. TV devices get a different adapter, divider and log dialog, and only the TV adapter
 * receives this activity as its focus listener.
 */
package com.sylemex.shadow.settings.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import settings.AudioSettingsViewModel
import settings.SoundSettingsViewModel
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.Analytics.ScreenTag
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.core.utils.TvUtils
import app.gamepad.settings.GamepadLayoutViewModel
import app.gamepad.settings.SettingsViewModel
import app.ui.binding.ListToolbarBinding
import app.ui.binding.ToolbarBinding
import app.speedtest.dialogs.LoadingDialogFragment
import event.EventObserver
import app.settings.general.GeneralSettingsViewModel
import app.settings2.SettingsViewModel as HelpSettingsViewModel
import kotlin.properties.Delegates
import list.GradientDividerDecoration
import list.SettingsAdapter
import list.SettingsItemAdapter
import list.SolidDividerDecoration
import app.logupload.SendLogsDialog
import app.logupload.SendLogsResultDialog
import ui.item.DialogRequest
import ui.item.SettingItem
import ui.item.SettingsItemCache
import ui.item.NavigationTarget as SettingsScreen
import app.streaming.SettingsViewModel as BandwidthViewModel
import app.streaming.SettingsItemsViewModel
import app.streaming.StreamingProfileViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import app.permission.PermissionRequester
import res.R
import app.dialog.showConfirmDialog
import app.display.DisplayFrameRateViewModel
import app.display.DisplayResolutionViewModel
import app.display.DisplayScalingViewModel
import app.display.ExternalDisplayViewModel
import app.display.SettingsVideoViewModel
import app.settings.BaseViewModel as BaseSettingsViewModel

/**
 * Implements the focus listener so the TV SettingsAdapter can report the focused row back to this
 * activity.
 */
class SettingsNodeActivity : AppCompatActivity(), SettingsAdapter.OnSettingsItemFocusListener {

    /**
     * Holds the loading dialog currently shown, or null; showLoadingDialog reassigns it on every
     * loading update.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Assigned first thing in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ListToolbarBinding

    private val analytics: Analytics by inject()

    private val displayManager: InternalDisplayManager by inject()

    /**
     * Picks the divider by device type on each call; setupRecyclerView calls it once.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return when {
            TvUtils.isTv(this) -> SolidDividerDecoration(this)
            else -> GradientDividerDecoration(this)
        }
    }

    /**
     * Built on first access in setupRecyclerView; both adapter types accept SettingItem lists, so
     * submitSettingsItems need not know which one is in use.
     */
    private val adapter: ListAdapter<SettingItem, *> by lazy {
        when {
            TvUtils.isTv(this) -> SettingsAdapter(this, analytics)
            else -> SettingsItemAdapter(analytics)
        }
    }

    /**
     * One instance both issues the tvState permission requests and receives the forwarded
     * onRequestPermissionsResult calls.
     */
    private val permissionHelper by lazy {
        PermissionRequester(this)
    }

    /**
     * Read from the launch intent on every access rather than cached, so it always reflects what
     * start put there; a missing extra or one of another type fails the cast.
     */
    private val settingsScreen: SettingsScreen
        get() = intent!!.getSerializableExtra(EXTRA_SETTINGS_SCREEN) as SettingsScreen

    /**
     * Delegates.notNull throws IllegalStateException if this is read before createViewModel
     * assigns it.
     */
    private var settingsViewModel: BaseSettingsViewModel by Delegates.notNull()

    /**
     * Runs the action first, then on TV closes the activity unless autoDismiss is set; on other
     * devices the screen stays open either way.
     */
    private fun handleActionEvent(action: DialogRequest.ClickAction) {
        action.onAction()

        if (TvUtils.isTv(this) && !action.autoDismiss) {
            finish()
        }
    }

    /**
     * Either button may lack a callback; with a null action the click just closes the dialog.
     */
    private fun showConfirmationDialog(request: DialogRequest.ConfirmDialog) {
        AlertDialog.Builder(this).setTitle(request.title).setMessage(request.message)
            .setPositiveButton(request.positiveText) { _, _ ->
                request.onPositiveAction?.invoke()
            }.setNegativeButton(request.negativeText) { _, _ ->
                request.onNegativeAction?.invoke()
            }.show()
    }

    /**
     * Treats the Optional as a show or hide signal: an empty value only dismisses, while a present
     * cache replaces any old dialog with a new one. For example, updates carrying message A and
     * then B leave a single dialog showing B, because the tagged fragment from A is dismissed
     * first.
     */
    private fun showLoadingDialog(loading: Optional<SettingsItemCache>) {
        val cache = loading.get()

        // Looks the dialog up by tag instead of trusting the field, so a dialog the fragment
        // manager restored after recreation is found too.
        loadingDialog = supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG) as LoadingDialogFragment?
        loadingDialog?.dismissAllowingStateLoss()

        loadingDialog = if (cache != null) {
            LoadingDialogFragment.newInstance(cache.message).also {
                it.show(supportFragmentManager, LOADING_DIALOG_TAG)
            }
        } else {
            null
        }
    }

    /**
     * ListAdapter diffs the new list against the current one and updates only the rows that
     * changed.
     */
    private fun submitSettingsItems(items: List<SettingItem>) {
        adapter.submitList(items)
    }

    /**
     * Shows the focused item's title in subtitleView and its description in titleView, and hides
     * titleView when the description is empty.
     */
    override fun onItemFocused(settingsItem: SettingItem) {
        binding.subtitleView?.text = settingsItem.title
        binding.titleView?.text = settingsItem.description
        binding.titleView?.isVisible = settingsItem.description.isNotEmpty()

        // Clears the previous item's content so each focus change starts from an empty frame; the
        // frame is visible only for a check box item that has a tipsResId.
        binding.contentFrame?.removeAllViews()
        binding.contentFrame?.isVisible =
            settingsItem is SettingItem.CheckBoxItem && settingsItem.tipsResId != null

        binding.contentFrame?.addView(ToolbarBinding.inflate(layoutInflater).root)
    }

    /**
     * Order matters here: binding must exist before setupToolbar and setupRecyclerView touch its
     * views, and createViewModel must run before observeViewModel reads settingsViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ListToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        createViewModel(settingsScreen)
        setupToolbar(settingsScreen)
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * The screen label goes into emptyView, and the action bar's own title is turned off. Primary
     * and external variants of the same setting, such as RESOLUTION and
     * EXTERNAL_DISPLAY_RESOLUTION, share one string.
     */
    private fun setupToolbar(screen: SettingsScreen) {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        binding.emptyView.text = when (screen) {
            SettingsScreen.GENERAL -> getString(R.string.settings_category_general)
            SettingsScreen.CONTROLLERS -> getString(R.string.controllers)
            SettingsScreen.VIRTUAL_CONTROLLER_LAYOUT -> getString(R.string.settings_virtual_controller_layout)
            SettingsScreen.VIDEO -> getString(R.string.video)
            SettingsScreen.STREAMING_PROFILE -> getString(R.string.streaming_profile)
            SettingsScreen.BANDWIDTH -> getString(R.string.bandwidth)
            SettingsScreen.RESOLUTION, SettingsScreen.EXTERNAL_DISPLAY_RESOLUTION -> getString(R.string.resolution)
            SettingsScreen.FRAME_RATE, SettingsScreen.EXTERNAL_DISPLAY_FRAME_RATE -> getString(R.string.refresh_rate)
            SettingsScreen.AUDIO -> getString(R.string.settings_category_audio)
            SettingsScreen.AUDIO_OUT_QUALITY -> getString(R.string.audio_out_quality)
            SettingsScreen.NETWORK -> getString(R.string.network)
            SettingsScreen.HELP -> getString(R.string.settings_category_help)
            SettingsScreen.SCALING, SettingsScreen.EXTERNAL_DISPLAY_SCALING -> getString(R.string.scaling)
            SettingsScreen.EXTERNAL_DISPLAY_MODE -> getString(R.string.settings_external_display_title)
            else -> TODO()
        }
    }

    /**
     * Reading adapter here triggers its lazy creation.
     */
    private fun setupRecyclerView() {
        binding.listView.adapter = adapter
        binding.listView.addItemDecoration(createItemDecoration())

        // Disable the item animator for this list
        binding.listView.itemAnimator = null
    }

    /**
     * Display screens pass an InternalDisplay through Koin parametersOf. For example, FRAME_RATE
     * passes PRIMARY and EXTERNAL_DISPLAY_FRAME_RATE passes SECONDARY to the same
     * DisplayFrameRateViewModel type.
     */
    private fun createViewModel(screen: SettingsScreen) {
        settingsViewModel = when (screen) {
            SettingsScreen.GENERAL -> getViewModel<GeneralSettingsViewModel>()
            SettingsScreen.VIDEO -> getViewModel<SettingsVideoViewModel>()
            SettingsScreen.AUDIO -> getViewModel<SoundSettingsViewModel>()
            SettingsScreen.CONTROLLERS -> getViewModel<SettingsViewModel>()
            SettingsScreen.VIRTUAL_CONTROLLER_LAYOUT -> getViewModel<GamepadLayoutViewModel>()
            SettingsScreen.NETWORK -> getViewModel<SettingsItemsViewModel>()
            SettingsScreen.HELP -> getViewModel<HelpSettingsViewModel>()
            SettingsScreen.BANDWIDTH -> getViewModel<BandwidthViewModel>()
            SettingsScreen.RESOLUTION -> getViewModel<DisplayResolutionViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.FRAME_RATE -> getViewModel<DisplayFrameRateViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.SCALING -> getViewModel<DisplayScalingViewModel> { parametersOf(InternalDisplay.PRIMARY) }
            SettingsScreen.STREAMING_PROFILE -> getViewModel<StreamingProfileViewModel>()
            SettingsScreen.AUDIO_OUT_QUALITY -> getViewModel<AudioSettingsViewModel>()
            SettingsScreen.EXTERNAL_DISPLAY_MODE -> getViewModel<ExternalDisplayViewModel>()
            SettingsScreen.EXTERNAL_DISPLAY_RESOLUTION -> getViewModel<DisplayResolutionViewModel> { parametersOf(InternalDisplay.SECONDARY) }
            SettingsScreen.EXTERNAL_DISPLAY_FRAME_RATE -> getViewModel<DisplayFrameRateViewModel> { parametersOf(InternalDisplay.SECONDARY) }
            SettingsScreen.EXTERNAL_DISPLAY_SCALING -> getViewModel<DisplayScalingViewModel> { parametersOf(InternalDisplay.SECONDARY) }
            else -> TODO()
        }
    }

    /**
     * Calls clearAppData before subscribing. Every observer is bound to this activity's lifecycle,
     * so updates stop when it is destroyed.
     */
    private fun observeViewModel() {
        settingsViewModel.clearAppData()

        // Each emitted list replaces the adapter's contents.
        settingsViewModel.customerEmail.observe(this, ::submitSettingsItems)
        // EventObserver delivers each one-shot event to the handler; the when routes the two
        // DialogRequest kinds handled here.
        settingsViewModel.emailData.observe(this, EventObserver { event ->
            when (event) {
                is DialogRequest.ClickAction -> handleActionEvent(event)
                is DialogRequest.ConfirmDialog -> showConfirmationDialog(event)
            }
        })

        // Each event's value is passed straight to the permission helper.
        settingsViewModel.tvState.observe(this, EventObserver { permissionHelper.requestPermission(it) })
        settingsViewModel.logoutResult.observe(this, ::showLoadingDialog)
        // TV shows SendLogsResultDialog, other devices show SendLogsDialog; neither dialog is
        // given a tag.
        settingsViewModel.pendingLogout.observe(this, EventObserver {
            when {
                TvUtils.isTv(this) -> SendLogsResultDialog().show(supportFragmentManager, null)
                else -> SendLogsDialog().show(supportFragmentManager, null)
            }
        })

        settingsViewModel.deviceStatus.observe(this, EventObserver {
            // Each event starts the renderer in display safe mode on the primary display's
            // system id, for a result.
            RendererActivity.startForResult(this, displayManager.getSystemDisplayId(InternalDisplay.PRIMARY), isPip = true)
        })

        // Each event shows a confirm dialog whose confirmation calls requestExternalDisplay.
        settingsViewModel.authState.observe(this, EventObserver { showConfirmDialog(settingsViewModel::requestExternalDisplay) })
    }

    /**
     * The toolbar's up arrow acts like the back key; every other item falls through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Forwarded after super so permissionHelper sees the results of the requests it issued.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Logs a screen view on every resume, including a return from another activity. Primary and
     * external display variants map to separate tags.
     */
    override fun onResume() {
        super.onResume()

        analytics.logScreen(
            when (settingsScreen) {
                SettingsScreen.GENERAL -> ScreenTag.SETTINGS_GENERAL
                SettingsScreen.VIDEO -> ScreenTag.SETTINGS_VIDEO
                SettingsScreen.AUDIO -> ScreenTag.SETTINGS_AUDIO
                SettingsScreen.CONTROLLERS -> ScreenTag.SETTINGS_CONTROLLERS
                SettingsScreen.NETWORK -> ScreenTag.SETTINGS_NETWORK
                SettingsScreen.HELP -> ScreenTag.SETTINGS_HELP
                SettingsScreen.BANDWIDTH -> ScreenTag.SETTINGS_NETWORK_BANDWIDTH
                SettingsScreen.RESOLUTION -> ScreenTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION
                SettingsScreen.FRAME_RATE -> ScreenTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE
                SettingsScreen.SCALING -> ScreenTag.SETTINGS_VIDEO_DISPLAY_SCALING
                SettingsScreen.SPEED_TEST -> ScreenTag.SETTINGS_NETWORK_SPEED_TEST
                SettingsScreen.STREAMING_PROFILE -> ScreenTag.SETTINGS_NETWORK_STREAMING_PROFILE
                SettingsScreen.AUDIO_OUT_QUALITY -> ScreenTag.SETTINGS_AUDIO_OUT_QUALITY
                SettingsScreen.VIRTUAL_CONTROLLER_LAYOUT -> ScreenTag.SETTINGS_CONTROLLERS_VIRTUAL_LAYOUT
                SettingsScreen.EXTERNAL_DISPLAY_MODE -> ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE
                SettingsScreen.EXTERNAL_DISPLAY_RESOLUTION -> ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION
                SettingsScreen.EXTERNAL_DISPLAY_FRAME_RATE -> ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE
                SettingsScreen.EXTERNAL_DISPLAY_SCALING -> ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING
            }
        )
    }

    /**
     * Callers open this screen through start, which keeps the extra's key private to this class.
     */
    companion object Launcher {

        private const val EXTRA_SETTINGS_SCREEN = "EXTRA_SETTINGS_SCREEN"
        /**
         * Shared by show and findFragmentByTag in showLoadingDialog so an earlier dialog can be
         * found and dismissed.
         */
        private const val LOADING_DIALOG_TAG = "LOADING_DIALOG_TAG"

        fun start(context: Context, screen: SettingsScreen) {
            context.startActivity(createIntent(context, screen))
        }

        /**
         * Stores the screen as a Serializable extra, which the settingsScreen property reads back.
         */
        private fun createIntent(context: Context, screen: SettingsScreen): Intent {
            return Intent(context, SettingsNodeActivity::class.java).apply {
                putExtra(EXTRA_SETTINGS_SCREEN, screen)
            }
        }
    }
}
