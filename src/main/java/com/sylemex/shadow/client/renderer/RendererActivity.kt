/*
 * Hosts the renderer screen. It inflates the gamepad overlay layout and hands itself to a
 * RendererViewModel that is built from intent extras and the display the activity is on. It then
 * turns each LiveData from that view model into UI work: the loader fade, dialogs tracked by
 * fragment tags, notifications, orientation, and finishing with a result. Keys and generic motion
 * go to the view model before the views, while touches reach the views first. The companion builds
 * launch intents with display options. `start` opens extra windows in their own tasks, and
 * `startForResult` opens the main renderer with request code 1000.
 */
package com.sylemex.shadow.client.renderer

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.showConfirmDialog
import app.error.ErrorMapper
import app.install.UpdateDialog
import app.install.InstallState
import app.overlay.OverlayMenuFragment
import app.queue.QueueDialogFragment
import app.remote.RemoteControlDialog
import app.renderer.PortraitMode
import app.renderer.RendererBaseActivity
import app.renderer.RendererViewHost
import app.renderer.RendererViewModel
import app.banner.BannerSnackbar
import app.resources.R
import app.ui.binding.GamepadOverlayBinding
import app.ui.binding.LottieLayoutBinding
import app.ui.binding.ShadowViewBinding
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.renderer.overlay.OverlayTVDialogFragment
import com.sylemex.shadow.client.renderer.views.shadow.ShadowView
import com.sylemex.shadow.common.widget.view.TopNotificationView
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.DexUtils
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import event.Event
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class RendererActivity : RendererBaseActivity(), RendererViewHost {

    /**
     * Assigned in onCreate before any observer is registered, because every handler below reads
     * these bindings. loaderBinding and playerBinding are the footer and header sub-bindings of
     * binding.
     */
    private lateinit var binding: GamepadOverlayBinding
    private lateinit var playerBinding: ShadowViewBinding
    private lateinit var loaderBinding: LottieLayoutBinding
    /**
     * True from the start of the loader fade-out until its end action runs. This lets showLoading
     * restart the fade-in when new text arrives mid-fade, even though the layout is still VISIBLE
     * during that time.
     */
    private var loaderFadingOut = false

    private val analytics: Analytics by inject()
    private val displayManager: InternalDisplayManager by inject()

    /**
     * The Koin delegate is lazy, so these parameters are evaluated on first use in onCreate, once
     * intent and display are available. A missing window id gives -1, and a missing mode extra
     * gives ordinal 0.
     */
    private val viewModel by viewModel<RendererViewModel>(parameters = {
        parametersOf(
            isDisplaySafeMode,
            intent.getShortExtra("extra_window_id", -1),
            displayManager.getInternalDisplayFromSystemDisplayId(currentDisplayId),
            DisplayMode.fromOrdinal(intent.getIntExtra("extra_mode", 0))
        )
    })

    /**
     * On R and later this uses the activity's own display, falling back to the default display
     * when that is null. Older versions only have defaultDisplay.
     */
    private val currentDisplayId: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (display ?: windowManager.defaultDisplay).displayId
        } else {
            windowManager.defaultDisplay.displayId
        }

    /**
     * createIntent writes its safeMode argument into this extra. start passes false, and
     * startForResult passes isPip, so startForResult(isPip = true) yields true here.
     */
    private val isDisplaySafeMode: Boolean
        get() = intent.getBooleanExtra("extra_display_safe_mode", false)

    private fun handleDisplayOrientation(orientationMode: PortraitMode) {
        // The USER_ variants allow either rotation of the chosen orientation, following the sensor
        // and the user's rotation setting.
        requestedOrientation = when (orientationMode) {
            PortraitMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            PortraitMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        }
    }

    private fun handleMobileDataState(visible: Boolean) {
        // A true metered state shows the title line inside the loader footer.
        loaderBinding.titleText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun handleDebugOverlayData(text: String?) {
        binding.statusText.text = text
        // A null text both clears and hides the status line.
        binding.statusText.visibility = if (text != null) View.VISIBLE else View.GONE
    }

    private fun handleOverlayButtonVisibility(visible: Boolean) {
        if (visible) {
            binding.logoView.show()
        } else {
            binding.logoView.hide()
        }
    }

    private fun handleVirtualGamepadVisibility(visible: Boolean) {
        // The gamepad shows only if requested and no menu fragment exists under its tag. It is
        // re-evaluated only when virtualGamepadState emits again, not when the menu is added or
        // removed.
        if (visible && supportFragmentManager.findFragmentByTag("fragment_tag_menu") == null) {
            binding.gamepadView.visibility = View.VISIBLE
        } else {
            binding.gamepadView.visibility = View.GONE
        }
    }

    /**
     * The safe cast makes each dismiss helper a no-op when the tag is absent or holds another
     * type. dismissAllowingStateLoss lets dismissal run after state has been saved.
     */
    private fun startQueueDismiss() {
        (supportFragmentManager.findFragmentByTag("fragment_tag_queue") as? QueueDialogFragment)?.dismissAllowingStateLoss()
    }

    private fun dismissRemoteClientFragment() {
        (supportFragmentManager.findFragmentByTag("fragment_tag_remote_client") as? RemoteControlDialog)?.dismissAllowingStateLoss()
    }

    private fun dismissUpdateFragment() {
        (supportFragmentManager.findFragmentByTag("fragment_tag_update") as? UpdateDialog)?.dismissAllowingStateLoss()
    }

    private fun handleStartingMessageVisibility(isStartingMessageVisible: Boolean) {
        binding.footerBinding.labelOne.visibility = if (isStartingMessageVisible) View.VISIBLE else View.GONE
    }

    /**
     * Non-null text fades the loader in or just updates it, while null fades it out. Each real
     * transition logs one analytics screen.
     */
    private fun showLoading(loadingText: String?) {
        if (loadingText != null) {
            loaderBinding.messageText.text = loadingText

            // Already shown and not fading out: only the text changes, so the animation is not
            // restarted and the loading screen is not logged again.
            if (loaderBinding.contentLayout.visibility == View.VISIBLE && !loaderFadingOut) {
                return
            }
            // Cancelling a running fade-out drops its end action. Without this, that action would
            // later set the loader GONE right after it was shown again. The flag has to be reset
            // by hand because the end action will no longer do it.
            loaderBinding.contentLayout.animate().cancel()
            loaderFadingOut = false

            loaderBinding.animationView.playAnimation()
            // Alpha animates from its current value, so a loader left GONE at alpha 0 fades from 0
            // to 1. A loader caught mid-fade-out resumes from wherever it was.
            loaderBinding.contentLayout.animate()
                .alpha(1f)
                .withStartAction { loaderBinding.contentLayout.visibility = View.VISIBLE }
                .withEndAction { loaderBinding.contentLayout.alpha = 1f }
                .start()

            analytics.logScreen(Analytics.ScreenTag.RENDERER_LOADING)
        } else {
            // Only a fully GONE loader is skipped. A loader still fading out is animated again,
            // and RENDERER is logged again.
            if (loaderBinding.contentLayout.visibility == View.GONE) {
                return
            }

            loaderBinding.animationView.cancelAnimation()
            loaderFadingOut = true
            loaderBinding.contentLayout.animate()
                .alpha(0f)
                .withEndAction {
                    loaderFadingOut = false
                    loaderBinding.contentLayout.visibility = View.GONE
                    // Alpha is left at 0 so the next fade-in starts from transparent.
                    loaderBinding.contentLayout.alpha = 0f
                }
                .start()

            analytics.logScreen(Analytics.ScreenTag.RENDERER)
        }
    }

    private fun showNotification(notification: TopNotificationView.Notification) {
        binding.notificationView.show(notification)
    }

    private fun showDisplayMode(event: Event<Boolean>) {
        // The event's content is taken once, so a redelivered event shows no second dialog.
        event.getContentIfNotHandled() ?: return
        AlertDialog.Builder(this)
            .setTitle(R.string.window_mode_dialog_title)
            .setMessage(R.string.window_mode_dialog_message)
            .setPositiveButton(R.string.window_mode_fullscreen_button) { _, _ ->
                viewModel.setExternalDisplayMode(ExternalDisplayMode.DISABLE)
                // Both choices first send DISABLE and then the target mode. The window button also
                // asks for confirmation before sending EXTERNAL. Cancel changes nothing.
                viewModel.setExternalDisplayMode(ExternalDisplayMode.DUAL_SCREEN)
            }
            .setNegativeButton(R.string.window_mode_window_button) { _, _ ->
                showConfirmDialog {
                    viewModel.setExternalDisplayMode(ExternalDisplayMode.DISABLE)
                    viewModel.setExternalDisplayMode(ExternalDisplayMode.EXTERNAL)
                }
            }
            .setNeutralButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun showSnackbar(text: String, linkText: String?, iconResId: Int) {
        // The banner is anchored to the overlay's content layout with a duration argument of
        // 15000.
        BannerSnackbar
            .make(binding.contentLayout, 15000)
            .setMessage(text, linkText)
            .setIcon(iconResId)
            .show()
    }

    private fun showError(shadowError: ShadowError) {
        // Errors that ErrorMapper maps to null show nothing. A null messageResId becomes a null
        // link text.
        val error = ErrorMapper.fromError(shadowError)

        if (error != null) {
            showSnackbar(
                getString(error.titleResId),
                error.messageResId?.let(::getString),
                error.iconResId
            )
        }
    }

    private fun showUpdateFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_update")
        // The type check prevents a second update dialog. The lifecycle checks stop transactions
        // on an activity that is finishing or destroyed.
        if (fragment !is UpdateDialog && !isDestroyed && !isFinishing) {
            analytics.logScreen(Analytics.ScreenTag.UPDATE_IN_PROGRESS)
            UpdateDialog.newInstance()
                .run {
                    supportFragmentManager.beginTransaction()
                        .add(this, "fragment_tag_update")
                        .commitAllowingStateLoss()
                }
        }
    }

    private fun showMenuFragment(preGameMode: Boolean = false) {
        val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_menu")
        if (fragment !is DialogFragment && !isDestroyed && !isFinishing) {

            // Bring this activity back to the front before adding the menu
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                intent
                    .apply { flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT }
                    .run(::startActivity)
            }

            // On TV the TV overlay is used, and preGameMode is ignored.
            if (TvUtils.isTv(this)) {
                OverlayTVDialogFragment.newInstance()
            } else {
                OverlayMenuFragment.newInstance(preGameMode)
            }
                .run {
                    // commitNow adds the menu synchronously, so findFragmentByTag finds it at
                    // once. That covers both the duplicate check above and the gamepad visibility
                    // check.
                    supportFragmentManager.beginTransaction()
                        .add(this, "fragment_tag_menu")
                        .commitNowAllowingStateLoss()
                }
        }
    }

    private fun showQueueFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_queue")
        if (fragment !is QueueDialogFragment && !isDestroyed && !isFinishing) {
            // InQueue is logged only when the queue dialog is actually added, not on every
            // queueTime emission.
            analytics.log(Analytics.VmLifecycle.InQueue())
            QueueDialogFragment.newInstance()
                .run {
                    supportFragmentManager.beginTransaction()
                        .add(this, "fragment_tag_queue")
                        .commitAllowingStateLoss()
                }
        }
    }

    private fun showRemoteClientFragment(isKeepAliveEnabled: Boolean) {
        val fragment = supportFragmentManager.findFragmentByTag("fragment_tag_remote_client")
        if (fragment !is RemoteControlDialog && !isDestroyed && !isFinishing) {
            RemoteControlDialog.newInstance(isKeepAliveEnabled)
                .run {
                    supportFragmentManager.beginTransaction()
                        .add(this, "fragment_tag_remote_client")
                        .commitAllowingStateLoss()
                }
        }
    }

    /**
     * Any non-null install state keeps the update dialog shown, and null removes it.
     */
    private fun handleUpdateState(state: InstallState?) {
        if (state != null) {
            showUpdateFragment()
        } else {
            dismissUpdateFragment()
        }
    }

    private fun handleStreamingFirstSession(isFirstSession: Boolean) {
        if (isFirstSession) {
            showMenuFragment(true)
        }
    }

    /**
     * Only whether seconds are present matters here; the value itself is not shown by this method.
     */
    private fun handleQueueTime(secondsLeft: Long?) {
        if (secondsLeft != null) {
            showQueueFragment()
        } else {
            startQueueDismiss()
        }
    }

    private fun showRemoteClientDialog(options: Optional<Any>) {
        if (options.isPresent) {
            // Only a present Boolean true enables keep-alive. Any other present value passes
            // false, and an absent value dismisses the dialog.
            showRemoteClientFragment(options.get() == true)
        } else {
            dismissRemoteClientFragment()
        }
    }

    /**
     * Observed from errorEvents. A null error closes with CLOSE, and otherwise the result carries
     * ERROR plus the error's full code.
     */
    private fun finish(shadowError: ShadowError?) {
        if (shadowError != null) {
            finishWithResult(ShadowClientFinishReason.ERROR, shadowError.fullCode)
        } else {
            finishWithResult(ShadowClientFinishReason.CLOSE)
        }
    }

    private fun startRemoteControl(event: Event<Boolean>) {
        event.getContentIfNotHandled() ?: return
        finishWithResult(ShadowClientFinishReason.RESTART_REMOTE_CONTROL)
    }

    /**
     * Every exit reports RESULT_CANCELED. The caller tells the cases apart by the reason extra,
     * and the code extra is null except for errors.
     */
    private fun finishWithResult(reason: ShadowClientFinishReason, code: String? = null) {
        setResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra("result_key_reason", reason).putExtra("result_key_code", code)
        )
        finish()
    }

    private fun setupChangeListeners() {
        binding.logoView.setOnClickListener {
            analytics.log(Analytics.Renderer.Overlay())
            viewModel.openMenu()
        }
    }

    override val shadowView: ShadowView
        get() = playerBinding.shadowView

    override fun showKeyboard() {
        binding.keyboardInterceptorView.showSoftKeyboard()
    }

    override fun startWindow(displayId: Int, windowId: Short, mode: DisplayMode) {
        start(this, displayId, windowId, mode)
    }

    override fun openMenu() {
        showMenuFragment()
    }

    /**
     * On S and later, finishAndRemoveTask also removes the task from recents. This matters for
     * windows started with NEW_TASK and MULTIPLE_TASK.
     */
    override fun finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            super.finishAndRemoveTask()
        } else {
            super.finish()
        }
    }

    /**
     * Back never reaches super; it always ends the activity with CLOSE.
     */
    override fun onBackPressed() {
        finishWithResult(ShadowClientFinishReason.CLOSE)
    }

    /**
     * Generic motion and key events go to the view model first, and whatever it consumes never
     * reaches the views.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent) =
        viewModel.onMotionEvent(event) || super.dispatchGenericMotionEvent(event)

    override fun dispatchKeyEvent(event: KeyEvent) =
        viewModel.onKeyEvent(event) || super.dispatchKeyEvent(event)

    /**
     * Touches go to the views first, so the view model only sees touches no view consumed.
     */
    override fun dispatchTouchEvent(event: MotionEvent) =
        super.dispatchTouchEvent(event) || viewModel.onMotionEvent(event)

    override fun onGenericMotionEvent(event: MotionEvent) =
        super.onGenericMotionEvent(event) || viewModel.onMotionEvent(event)

    /**
     * Window flags from the base class are set before inflation and setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindowFlags()

        binding = GamepadOverlayBinding.inflate(layoutInflater)
        loaderBinding = binding.footerBinding
        playerBinding = binding.headerBinding
        setContentView(binding.root)

        // This is the first access to viewModel, which creates it with the parameters above.
        viewModel.attachView(this)
        binding.gamepadView.setActionListener(viewModel)

        viewModel.errorEvents.observe(this, ::finish)
        viewModel.statusText.observe(this, ::showLoading)
        viewModel.initialLoading.observe(this, ::handleStartingMessageVisibility)
        viewModel.rendererState.observe(this, ::showError)
        viewModel.topNotification.observe(this, ::showNotification)
        viewModel.rebootEvent.observe(this, ::handleUpdateState)
        viewModel.overlayLoading.observe(this, ::handleOverlayButtonVisibility)
        viewModel.virtualGamepadState.observe(this, ::handleVirtualGamepadVisibility)
        viewModel.meteredState.observe(this, ::handleMobileDataState)
        viewModel.sessionStarted.observe(this, ::showRemoteClientDialog)
        viewModel.modeChangeEvent.observe(this, ::showDisplayMode)
        // The bound reference reads shadowView right away, so playerBinding must already be
        // assigned at this point.
        viewModel.cursorVisibility.observe(this, shadowView::setCursorVisibility)
        viewModel.portraitMode.observe(this, ::handleDisplayOrientation)
        viewModel.queueTime.observe(this, ::handleQueueTime)
        viewModel.debugOverlayText.observe(this, ::handleDebugOverlayData)
        viewModel.trackpadModeEvent.observe(this, ::handleStreamingFirstSession)
        viewModel.closeEvent.observe(this, ::startRemoteControl)

        setupChangeListeners()

        // start runs after all observers are registered.
        viewModel.start()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        viewModel.onWindowFocusChanged(hasFocus)
    }

    override fun onResume() {
        super.onResume()
        viewModel.clearPendingInput()
    }

    override fun onPause() {
        // Window state is flushed before super.onPause.
        viewModel.flushWindowState()
        super.onPause()
    }

    override fun onDestroy() {
        // Session timers stop before the observers are removed and the activity is torn down.
        viewModel.stopSessionTimers()

        viewModel.errorEvents.removeObservers(this)
        viewModel.statusText.removeObservers(this)
        viewModel.initialLoading.removeObservers(this)
        viewModel.rendererState.removeObservers(this)
        viewModel.topNotification.removeObservers(this)
        viewModel.rebootEvent.removeObservers(this)
        viewModel.overlayLoading.removeObservers(this)
        viewModel.virtualGamepadState.removeObservers(this)
        viewModel.meteredState.removeObservers(this)
        viewModel.sessionStarted.removeObservers(this)

        super.onDestroy()
    }

    companion object {
        /**
         * NEW_TASK with MULTIPLE_TASK makes every call a separate task, so several renderer
         * windows can exist. On Q and later, a display that refuses the start only gets a warning,
         * and nothing is launched.
         */
        fun start(context: Context, displayId: Int, windowId: Short, mode: DisplayMode) {
            val bundle = createOptionsBundle(context, displayId)
            val intent = createIntent(context, false, windowId, mode)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                }

            val isStartAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.isActivityStartAllowedOnDisplay(context, displayId, intent)
            } else {
                true
            }

            if (isStartAllowed) {
                context.startActivity(intent, bundle)
            } else {
                Timber.w("Renderer start not allowed on display $displayId")
            }
        }

        /**
         * Always uses window id 0 and DEFAULT mode. The result arrives through request code 1000
         * with the reason and code extras set in finishWithResult.
         */
        fun startForResult(
            activity: Activity,
            displayId: Int,
            isPip: Boolean = false,
            duplicateOnPrimaryScreen: Boolean = false
        ) {
            val bundle = createOptionsBundle(activity, displayId)
            val intent = createIntent(activity, isPip, windowId = 0, mode = DisplayMode.DEFAULT)
                .apply {
                    // SINGLE_TOP reuses a renderer already at the top; NEW_TASK is added only for
                    // duplicateOnPrimaryScreen, when Home starts it on the external display.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        (if (duplicateOnPrimaryScreen) Intent.FLAG_ACTIVITY_NEW_TASK else 0)
                }

            // Launches the renderer for a result under request code 1000, using the display
            // options bundle built above.
            activity.startActivityForResult(intent, 1000, bundle)
        }

        /**
         * Below O, or when displayId is null, this returns an empty bundle and the target display
         * is ignored. Otherwise launch bounds are an empty Rect while DeX runs, and null when it
         * does not.
         */
        private fun createOptionsBundle(context: Context, displayId: Int?): Bundle {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && displayId != null) {
                ActivityOptions.makeBasic()
                    .apply {
                        setLaunchDisplayId(displayId)
                        setLaunchBounds(if (DexUtils.isDexRunning(context)) Rect() else null)
                    }
                    .toBundle()
            } else {
                Bundle()
            }
        }

        private fun createIntent(
            context: Context,
            safeMode: Boolean,
            windowId: Short,
            mode: DisplayMode
        ): Intent {
            // The window id is stored as a Short to match getShortExtra. The mode is stored as its
            // ordinal and read back through DisplayMode.fromOrdinal, so reordering DisplayMode
            // changes what an ordinal means.
            return Intent(context, RendererActivity::class.java).apply {
                putExtra("extra_display_safe_mode", safeMode)
                putExtra("extra_window_id", windowId)
                putExtra("extra_mode", mode.ordinal)
            }
        }
    }
}
