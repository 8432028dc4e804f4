/*
 * Shows one settings screen, chosen by the SettingsScreen extra, as a list whose contents and side
 * effects come from a per-screen view model. onCreate has to create the view model before
 * observeViewModel runs, because every observer reads settingsViewModel. From then on the view
 * model's LiveData streams drive the screen. Items feed the adapter, events become actions,
 * confirmations or snackbars, and other streams open activities, dialogs and permission requests.
 * Activity results and permission results flow back to the view model and the PermissionHandler.
 */
package com.sylemex.shadow.settings.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.settings.model.LoadingInfo
import com.sylemex.shadow.settings.model.SettingsEvent
import com.sylemex.shadow.settings.model.SettingsScreen
import com.sylemex.shadow.settings.viewmodel.base.BaseSettingsViewModel
import com.sylemex.shadowcloudgaming.R
import databinding.ActivitySettingsBinding
import display.DisplayManager
import display.DisplayTarget
import permission.PermissionHandler
import settingslist.SettingsAdapter
import settingslist.SettingsItemDecoration
import viewmodels.AudioOutSettingsViewModel
import viewmodels.BandwidthSettingsViewModel
import viewmodels.ExternalDisplayModeSettingsViewModel
import viewmodels.FrameRateSettingsViewModel
import viewmodels.ResolutionSettingsViewModel
import viewmodels.RootSettingsViewModel
import viewmodels.ScalingSettingsViewModel
import viewmodels.StreamingProfileSettingsViewModel
import settingsdialog.InfoDialogFragment
import loading.LoadingDialogFragment
import snackbar.Snackbars
import liveevent.LambdaObserver
import externaldisplay.showExternalDisplayDialog
import kotlin.properties.Delegates
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * start writes the enum under this key, and getScreen casts it back.
         */
        const val EXTRA_SETTINGS_SCREEN = "EXTRA_SETTINGS_SCREEN"

        fun start(context: Context, screen: SettingsScreen = SettingsScreen.ROOT) {
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra(EXTRA_SETTINGS_SCREEN, screen)
            context.startActivity(intent)
        }
    }

    private val analytics by inject<Analytics>()
    private val displayManager by inject<DisplayManager>()

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Delegates.notNull throws if this is read before createViewModel assigns it.
     */
    private var settingsViewModel: BaseSettingsViewModel by Delegates.notNull()
    private val adapter = SettingsAdapter()
    /**
     * This is built on first read. For ROOT that happens inside createViewModel, so the same
     * handler is handed to the view model and later receives permission results.
     */
    private val permissionHandler by lazy { PermissionHandler(this) }
    /**
     * This tracks the loading dialog currently shown. showLoading replaces it on each emission.
     */
    private var loadingDialog: LoadingDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This has to run before observeViewModel, which subscribes to this view model's streams.
        createViewModel(getScreen())
        setupToolbar(getScreen())
        setupRecyclerView()
        observeViewModel()

        // onCreate runs again when the activity is recreated, so this is logged on each creation.
        analytics.log(Analytics.Settings.Show())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts the same as back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This requires the extra set by start. If the extra is missing, the null cast to
     * SettingsScreen throws.
     */
    private fun getScreen() = intent!!.getSerializableExtra(EXTRA_SETTINGS_SCREEN) as SettingsScreen

    private fun createViewModel(screen: SettingsScreen) {
        // The when is an expression, so every SettingsScreen value needs a branch. Display screens
        // share view model classes and differ only in the DisplayTarget parameter. For example,
        // EXTERNAL_DISPLAY_SCALING gets ScalingSettingsViewModel with SECONDARY, and SCALING gets
        // it with PRIMARY.
        settingsViewModel = when (screen) {
            SettingsScreen.ROOT -> getViewModel<RootSettingsViewModel> { parametersOf(permissionHandler) }
            SettingsScreen.BANDWIDTH -> getViewModel<BandwidthSettingsViewModel>()
            SettingsScreen.RESOLUTION -> getViewModel<ResolutionSettingsViewModel> { parametersOf(DisplayTarget.PRIMARY) }
            SettingsScreen.FRAME_RATE -> getViewModel<FrameRateSettingsViewModel> { parametersOf(DisplayTarget.PRIMARY) }
            SettingsScreen.SCALING -> getViewModel<ScalingSettingsViewModel> { parametersOf(DisplayTarget.PRIMARY) }
            SettingsScreen.AUDIO_OUT_QUALITY -> getViewModel<AudioOutSettingsViewModel>()
            SettingsScreen.STREAMING_PROFILE -> getViewModel<StreamingProfileSettingsViewModel>()
            SettingsScreen.EXTERNAL_DISPLAY_MODE -> getViewModel<ExternalDisplayModeSettingsViewModel>()
            SettingsScreen.EXTERNAL_DISPLAY_RESOLUTION -> getViewModel<ResolutionSettingsViewModel> { parametersOf(DisplayTarget.SECONDARY) }
            SettingsScreen.EXTERNAL_DISPLAY_FRAME_RATE -> getViewModel<FrameRateSettingsViewModel> { parametersOf(DisplayTarget.SECONDARY) }
            SettingsScreen.EXTERNAL_DISPLAY_SCALING -> getViewModel<ScalingSettingsViewModel> { parametersOf(DisplayTarget.SECONDARY) }
        }
    }

    private fun setupToolbar(screen: SettingsScreen) {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each primary-display screen and its external-display counterpart share the same title.
        supportActionBar?.title = when (screen) {
            SettingsScreen.ROOT -> getString(R.string.settings_title)
            SettingsScreen.BANDWIDTH -> getString(R.string.settings_shadow_bandwidth)
            SettingsScreen.RESOLUTION,
            SettingsScreen.EXTERNAL_DISPLAY_RESOLUTION -> getString(R.string.settings_display_resolution)
            SettingsScreen.FRAME_RATE,
            SettingsScreen.EXTERNAL_DISPLAY_FRAME_RATE -> getString(R.string.settings_display_framerate)
            SettingsScreen.SCALING,
            SettingsScreen.EXTERNAL_DISPLAY_SCALING -> getString(R.string.settings_scaling_title)
            SettingsScreen.AUDIO_OUT_QUALITY -> getString(R.string.settings_audio_out_codec_title)
            SettingsScreen.STREAMING_PROFILE -> getString(R.string.settings_streaming_profile_title)
            SettingsScreen.EXTERNAL_DISPLAY_MODE -> getString(R.string.settings_external_display_mode_title)
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SettingsItemDecoration(this))
        // With no item animator, list updates from submitList apply without change animations.
        binding.recyclerView.itemAnimator = null
    }

    private fun observeViewModel() {
        // Loading is triggered here, and the observers below then pick up what the view model
        // publishes.
        settingsViewModel.load()
        settingsViewModel.items.observe(this) { items ->
            adapter.submitList(items)
        }
        // Each event subtype maps to exactly one handler.
        settingsViewModel.events.observe(this, LambdaObserver<SettingsEvent> {
            when (it) {
                is SettingsEvent.RunAction -> runAction(it)
                is SettingsEvent.ConfirmationRequest -> showConfirmation(it)
                is SettingsEvent.SnackbarRequest -> showSnackbar(it)
            }
        })
        settingsViewModel.permissionRequests.observe(this, LambdaObserver {
            permissionHandler.requestPermission(it)
        })
        settingsViewModel.loading.observe(this) {
            showLoading(it)
        }
        settingsViewModel.showInfoDialog.observe(this, LambdaObserver<Boolean> {
            val dialog = InfoDialogFragment()
            dialog.show(supportFragmentManager, null)
        })

        // A reload request is sent straight back to the same view model.
        settingsViewModel.reloadRequests.observe(this) {
            settingsViewModel.reload()
        }
        settingsViewModel.activityLaunches.observe(this) {
            // The pair holds the Intent and the request code. The result comes back through
            // onActivityResult.
            startActivityForResult(it.first, it.second)
        }
        settingsViewModel.dispatcherRequests.observe(this) {
            DispatcherActivity.start(this)
        }
        settingsViewModel.launchRenderer.observe(this) {
            // The renderer is always opened on the primary display, whichever screen is shown.
            RendererActivity.start(this, displayManager.getDisplay(DisplayTarget.PRIMARY), true)
        }
        settingsViewModel.externalDisplayPrompt.observe(this) {
            // The user's answer is passed back to the view model through requestExternalDisplay.
            showExternalDisplayDialog(this, settingsViewModel::requestExternalDisplay)
        }
    }

    /**
     * Each emission first dismisses any dialog found under the tag, which also catches one that
     * survived recreation. A new dialog is shown only when the Optional holds info. So an empty
     * value just hides the dialog, and two values in a row replace the dialog rather than
     * stacking.
     */
    private fun showLoading(progress: Optional<LoadingInfo>) {
        val loadingTag = "LOADING_DIALOG_TAG"
        val info = progress.get()
        loadingDialog = supportFragmentManager.findFragmentByTag(loadingTag) as LoadingDialogFragment?
        loadingDialog?.dismiss()
        loadingDialog = if (info != null) {
            LoadingDialogFragment.newInstance(info.message)
        } else null
        loadingDialog?.show(supportFragmentManager, "LOADING_DIALOG_TAG")
    }

    private fun showSnackbar(event: SettingsEvent.SnackbarRequest) {
        // The snackbar is anchored on the window's content root, so it does not depend on this
        // layout's views.
        Snackbars.make(findViewById(android.R.id.content), 4000)
                .show(event.message, event.type, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view model gets the first chance at every result. Only results it does not claim
        // fall through to the superclass.
        val wasActivityResultHandled = settingsViewModel.handleActivityResult(requestCode, resultCode, data)
        if (!wasActivityResultHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded so that requests made from permissionRequests reach the handler
        // that issued them.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun runAction(ev: SettingsEvent.RunAction) {
        // The action is a lambda supplied by the view model, and it runs on the main thread as the
        // observer delivers it.
        ev.action()
    }

    private fun showConfirmation(ev: SettingsEvent.ConfirmationRequest) {
        // Both callbacks are nullable. Tapping a button whose callback is null just closes the
        // dialog.
        AlertDialog.Builder(this)
            .setTitle(ev.title)
            .setMessage(ev.message)
            .setPositiveButton(ev.positiveButton) { _, _ ->
                ev.onPositive?.invoke()
            }
            .setNegativeButton(ev.negativeButton) { _, _ ->
                ev.onNegative?.invoke()
            }
            .show()
    }

}
