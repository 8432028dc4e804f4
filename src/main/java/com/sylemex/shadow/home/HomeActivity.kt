/*
 * Hosts the home screen, which starts the renderer or remote control client and reacts to how
 * those sessions end. onCreate inflates the layout and then branches. On TV it builds a menu
 * controller with power, logout and settings callbacks. On other devices it wires a banner to
 * settings. Both branches observe account-state LiveData from the shared ShadowViewModel, and
 * onStart adds the start click and the event observers for errors, session feedback, rating
 * prompts and payment expiry. Errors become either a SmartActionDialog, whose choice returns
 * through onActionSelected, or a timed snackbar, while client results come back through
 * onActivityResult.
 */
package com.sylemex.shadow.home

import android.accounts.OnAccountsUpdateListener
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.companion.RemoteControlActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.customer.models.PaymentMethodExpiredStatus
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.NetworkManager
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.onboarding.activation.PendingActivationActivity
import com.sylemex.shadow.onboarding.error.AccountErrorActivity
import com.sylemex.shadow.onboarding.newcomer.NewcomerActivity
import com.sylemex.shadow.settings.SettingsActivity
import app.ui.HomeMenuController
import app.ui.binding.FocusableMenuLayoutBinding
import app.lormelor.SmartActionDialog
import event.EventObserver
import feedback.SessionFeedbackDialog
import feedback.SessionFeedbackDialogTV
import kotlin.properties.Delegates
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.overlay.OverlayViewModel
import app.speedtest.dialogs.ShutdownDialogFragment
import lormelor.SmartAction
import lormelor.SmartActionMapper
import app.banner.BannerSnackbar
import com.google.android.play.core.review.ReviewManager
import timber.log.Timber
import app.util2.IntentHelper
import app.shadow.viewmodel.ShadowViewModel

/**
 * Implements SmartActionDialog.ActionListener so the dialogs shown by showSmartAction can report
 * the chosen action back to this activity.
 */
class HomeActivity : AppCompatActivity(), SmartActionDialog.ActionListener {
    private lateinit var binding: FocusableMenuLayoutBinding

    private val homeViewModel by viewModel<ShadowViewModel>()
    private val inputViewModel by viewModel<OverlayViewModel>()
    private val inAppReviewManager by inject<ReviewManager>()
    private val networkManager by inject<NetworkManager>()
    private val displayManager by inject<InternalDisplayManager>()
    private val analytics by inject<Analytics>()

    /**
     * Delegates.notNull throws if this is read before it is assigned, and it is assigned only in
     * the TV branch of onCreate.
     */
    private var menuViewHolder: HomeMenuController by Delegates.notNull()
    private var accountsListener: OnAccountsUpdateListener? = null

    /**
     * Payment actions open their URL only on non-TV devices and only when urlRes() yields a
     * resource. The IPv4 action switches the fallback on before restarting the renderer. UNDEFINED
     * only logs a warning, and any other action does nothing.
     */
    override fun onActionSelected(smartAction: SmartAction) {
        when (smartAction) {
            SmartAction.PAYMENT_WILL_EXPIRE, SmartAction.PAYMENT_EXPIRED -> {
                if (!TvUtils.isTv(this)) {
                    smartAction.urlRes()?.let { urlResId ->
                        IntentHelper.openUrl(this, getString(urlResId))
                    }
                }
            }
            SmartAction.GAP_IPV4_FALLBACK -> {
                homeViewModel.enableIpv4Fallback()
                homeViewModel.startRenderer(this)
            }
            SmartAction.UNDEFINED -> {
                Timber.w("Undefined smart action")
            }
            else -> Unit
        }
    }

    /**
     * For the two client request codes, only a RESULT_CANCELED result goes on to be handled. For
     * example, requestCode 2000 with RESULT_OK returns at the first check. Other request codes
     * pass that check whatever their result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The client activities report their finish reason with a cancelled result
        if (resultCode != Activity.RESULT_CANCELED &&
            (requestCode == REQUEST_CODE_RESTART_REMOTE_CONTROL || requestCode == REQUEST_CODE_RESTART_RENDERER)) {
            return
        }
        // With no data intent, nothing is handled, not even the forwarding to the view model in
        // the else branch.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_RESTART_REMOTE_CONTROL -> {
                // The reason extra is cast with a plain cast, while the code extra uses a safe
                // cast and may arrive as null.
                when (val reason = data.getSerializableExtra(RESULT_KEY_REASON) as ShadowClientFinishReason) {
                    ShadowClientFinishReason.RESTART_REMOTE_CONTROL -> {
                        // A RESTART_REMOTE_CONTROL reason relaunches the remote control directly.
                        // Any other reason is passed to the view model as a disconnect.
                        RemoteControlActivity.start(this)
                    }
                    else -> {
                        val code = data.getSerializableExtra(RESULT_KEY_CODE) as? String
                        homeViewModel.onClientDisconnected(reason, code)
                    }
                }
            }
            REQUEST_CODE_RESTART_RENDERER -> {
                when (val reason = data.getSerializableExtra(RESULT_KEY_REASON) as ShadowClientFinishReason) {
                    // This mirrors the remote control branch, except that a RESTART_RENDERER
                    // reason starts the renderer again through the view model.
                    ShadowClientFinishReason.RESTART_RENDERER -> {
                        homeViewModel.startRenderer(this)
                    }
                    else -> {
                        val code = data.getSerializableExtra(RESULT_KEY_CODE) as? String
                        homeViewModel.onClientDisconnected(reason, code)
                    }
                }
            }
            else -> {
                // Other requests, such as the browser logout started from the browserLogout
                // observer, go to the view model with their original result code and data.
                homeViewModel.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On API 30 and above, the activity's own display is used, falling back to the default
        // display when it is null. Older versions always report the default display.
        displayManager.setPrimaryDisplay(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display?.displayId ?: windowManager.defaultDisplay.displayId else windowManager.defaultDisplay.displayId
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be set before any view access below, including the focus request at the
        // end of onCreate.
        binding = FocusableMenuLayoutBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        if (TvUtils.isTv(this)) {
            // View-binding properties accessed with ?. are nullable because those views are
            // missing from some layout configurations, so these calls are skipped there.
            binding.caption?.setText(homeViewModel.customerEmail)

            menuViewHolder = HomeMenuController(binding).apply {
                setOnClickLeftCallback {
                    analytics.log(Analytics.Home.Power())
                    // Acts as a toggle. If a ShutdownDialogFragment is already shown under the
                    // tag, it is dismissed; otherwise a new one is created and shown under the
                    // same tag. A fragment under that tag that is not a ShutdownDialogFragment
                    // yields null, so a new dialog is shown.
                    supportFragmentManager.findFragmentByTag("fragment_tag_shutdown")?.let {
                        (it as? ShutdownDialogFragment)?.dismissAllowingStateLoss()
                    } ?: ShutdownDialogFragment.newInstance(object : ShutdownDialogFragment.ShutdownCallback {
                        override fun onCancel() {
                            analytics.log(Analytics.Power.Cancel())
                            dismissDialog()
                        }

                        override fun shutdown() {
                            analytics.log(Analytics.Power.Shutdown())
                            // The VM stop is requested before the dialog is dismissed.
                            homeViewModel.stopVm()
                            dismissDialog()
                        }

                        // Looks the dialog up by tag instead of holding a reference, so it acts on
                        // whichever instance the fragment manager currently has.
                        private fun dismissDialog() {
                            (supportFragmentManager.findFragmentByTag("fragment_tag_shutdown") as? ShutdownDialogFragment)
                                ?.dismissAllowingStateLoss()
                        }
                    }).show(supportFragmentManager, "fragment_tag_shutdown")
                }
                setOnClickRightCallback {
                    analytics.log(Analytics.Home.Logout())
                    homeViewModel.logoutDevice()
                }
                setOnClickSettingsCallback {
                    analytics.log(Analytics.Home.Settings())
                    homeViewModel.openSettings(this@HomeActivity)
                }
            }

            // The emitted pair is destructured into an intent and a request code. That request's
            // result reaches the else branch of onActivityResult.
            homeViewModel.browserLogout.observe(this) { (intent, requestCode) ->
                startActivityForResult(intent, requestCode)
            }
            // A disconnect hands control back to DispatcherActivity.
            homeViewModel.disconnected.observe(this) {
                DispatcherActivity.start(this)
            }
            inputViewModel.inputDevices().observe(this) { devices ->
                binding.inputHeader?.updateInputDevicesCount(devices)
            }
        }
        else {
            // Non-TV branch: here menuViewHolder stays unassigned.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            binding.banner?.setOnClickListener {
                analytics.log(Analytics.Home.Settings())
                SettingsActivity.launch(this)
            }
            // The heading is made enabled and focusable so that the later requestFocus call can
            // land on it.
            binding.heading.apply {
                isEnabled = true
                isFocusable = true
            }
        }
        // These three observers are registered on every device type and each opens a separate
        // activity.
        homeViewModel.terminatedError.observe(this) {
            showAccountError(it)
        }
        homeViewModel.notActivatedError.observe(this) {
            showPendingActivation()
        }
        homeViewModel.newcomerError.observe(this) {
            showNewcomer()
        }
        binding.heading.requestFocus()
        // After recreation, the restored SmartActionDialog is given this new activity instance as
        // its listener, because the previous instance is gone.
        if (savedInstanceState != null) {
            (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_SMART_ACTION_ERROR) as? SmartActionDialog)?.apply {
                setActionListener(this@HomeActivity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        accountsListener = null
    }

    override fun onResume() {
        super.onResume()
        // Logs the home screen view on every resume, not only on the first.
        analytics.logScreen(Analytics.ScreenTag.HOME)
    }

    override fun onStart() {
        super.onStart()

        // The start click and the observers below are registered in onStart, so they are set again
        // each time the activity becomes visible.
        binding.heading.setOnClickListener {
            analytics.log(Analytics.Home.Start())
            homeViewModel.startRenderer(this)
        }
        homeViewModel.errorEvents.observe(this, EventObserver<ShadowError> {
            showShadowError(it)
        })
        homeViewModel.pendingFeedback.observe(this, EventObserver<PendingSessionFeedback> {
            showSessionFeedback(it)
        })
        homeViewModel.pendingRating.observe(this, EventObserver<Unit> {
            requestInAppReview()
        })
        // A method reference is used here. The handler ignores NOT_EXPIRED.
        homeViewModel.paymentExpired.observe(this, EventObserver(::showPaymentMethodExpired))

        if (TvUtils.isTv(this)) {
            // The network icon is refreshed on TV only, using the injected NetworkManager.
            homeViewModel.networkState.observe(this) {
                binding.inputHeader?.updateNetworkIcon(networkManager)
            }
        }
    }

    private fun showNewcomer() {
        NewcomerActivity.start(this)
    }

    private fun showPaymentMethodExpired(expiredStatus: PaymentMethodExpiredStatus) {
        // NOT_EXPIRED shows nothing. WILL_EXPIRE and EXPIRED map to their payment actions, and any
        // other status maps to UNDEFINED, which still shows a dialog.
        if (expiredStatus == PaymentMethodExpiredStatus.NOT_EXPIRED) return
        showSmartAction(mapToSmartAction(expiredStatus))
    }

    private fun showSessionFeedback(pendingSessionFeedback: PendingSessionFeedback) {
        val feedback = if (TvUtils.isTv(this)) {
            SessionFeedbackDialogTV.newInstance(pendingSessionFeedback)
        } else {
            SessionFeedbackDialog.newInstance(pendingSessionFeedback)
        }
        // Shown without a tag, so the tag lookups elsewhere in this activity never find it.
        feedback.show(supportFragmentManager, null)
    }

    /**
     * A NETWORK_CONNECTIVITY_ERROR offers the IPv4 fallback dialog. Every other error goes to a
     * banner snackbar created with a duration value of 15000.
     */
    private fun showShadowError(error: ShadowError) {
        when (error) {
            ShadowError.NETWORK_CONNECTIVITY_ERROR -> {
                analytics.logScreen(Analytics.ScreenTag.IPV4_FALLBACK)
                showSmartAction(SmartAction.GAP_IPV4_FALLBACK)
            }
            else -> {
                BannerSnackbar.make(binding.root, 15000).apply {
                    analytics.logScreen(Analytics.ScreenTag.HOME_ERROR)
                    // The snackbar is shown only when SmartActionMapper maps the error. Otherwise
                    // it is created and HOME_ERROR is still logged, but nothing appears. The
                    // description is optional, and the error's fullCode is always passed.
                    SmartActionMapper.map(error)?.let {
                        setMessageWithCode(getString(it.labelRes()), it.descriptionRes()?.let { ResourceId ->
                            getString(ResourceId)
                        }, error.fullCode)
                        .setIcon(it.drawableRes())
                        .show()
                    }
                }
            }
        }
    }

    private fun showSmartAction(smartAction: SmartAction) {
        (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_SMART_ACTION_ERROR) as? DialogFragment)?.dismiss()

        SmartActionDialog.newInstance(smartAction).apply {
            setActionListener(this@HomeActivity)
            show(supportFragmentManager, FRAGMENT_TAG_SMART_ACTION_ERROR)
        }
    }

    /**
     * Only WILL_EXPIRE and EXPIRED have dedicated actions. Every other status falls back to
     * UNDEFINED.
     */
    private fun mapToSmartAction(status: PaymentMethodExpiredStatus): SmartAction {
        return when(status) {
            PaymentMethodExpiredStatus.WILL_EXPIRE -> SmartAction.PAYMENT_WILL_EXPIRE
            PaymentMethodExpiredStatus.EXPIRED -> SmartAction.PAYMENT_EXPIRED
            else -> SmartAction.UNDEFINED
        }
    }

    private fun showAccountError(error: ShadowError) {
        AccountErrorActivity.start(this, error)
    }

    private fun showPendingActivation() {
        PendingActivationActivity.start(this)
    }

    private fun requestInAppReview() {
        analytics.logScreen(Analytics.ScreenTag.IN_APP_RATING)
        // This is a two-step Play review flow: first obtain a ReviewInfo, then launch it with that
        // result. Confirm is logged whenever the launch task completes, whatever its outcome,
        // while a failed request is only logged at debug level.
        inAppReviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                inAppReviewManager.launchReviewFlow(this, request.result).addOnCompleteListener {
                    analytics.log(Analytics.InAppRating.Confirm())
                }
            } else {
                Timber.d(request.exception, "Failed to request in-app review flow")
            }
        }
    }

    companion object {
        /**
         * These request codes tell the two kinds of client results apart in onActivityResult. Any
         * other code is forwarded to the view model.
         */
        private const val REQUEST_CODE_RESTART_REMOTE_CONTROL = 1000
        private const val REQUEST_CODE_RESTART_RENDERER = 2000
        /**
         * These are the extra keys read from the client's result intent: a required finish reason
         * and an optional code string.
         */
        private const val RESULT_KEY_REASON = "result_key_reason"
        private const val RESULT_KEY_CODE = "result_key_code"
        private const val FRAGMENT_TAG_SMART_ACTION_ERROR = "fragment_tag_smart_action_error"

        fun createIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK clears the existing task so that home becomes
                // its root. NEW_TASK also allows the launch from a non-activity context.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }
}
