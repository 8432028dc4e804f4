/*
 * Shows a full-screen notice for a terminated or banned account, picked from the ShadowError in
 * the launching intent, and lets the user log out or open the account web page. onCreate fills the
 * layout for that error, shows the current customer's email if one is loaded, wires the logout and
 * account buttons and subscribes to the OAuth status stream. A Disconnected status sends the app
 * back to DispatcherActivity. A PendingBrowserLogout status launches the browser intent, and
 * onActivityResult passes the result back to that same status object. The subscription is held in
 * disposables until onDestroy.
 */
package com.sylemex.shadow.onboarding.error

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.config.AccountUrls
import app.ui.binding.SwitchPanelBinding
import app.util2.IntentHelper
import res.R
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.dispatcher.DispatcherActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

class AccountErrorActivity : AppCompatActivity() {

    companion object {
        /**
         * Clears the existing task and starts a new one, so this screen becomes the task's root;
         * the error goes in as a Serializable extra that the error getter reads back.
         */
        fun start(context: Context, error: ShadowError) {
            val intent = Intent(context, AccountErrorActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("EXTRA_ERROR", error)
            }
            context.startActivity(intent)
        }
    }

    // View Binding
    private lateinit var binding: SwitchPanelBinding

    // Services
    private val accountInfo by inject<AccountUrls>()
    private val oAuthService by inject<OAuthService>()
    private val customerService by inject<CustomerService>()
    private val analytics by inject<Analytics>()

    // Disposables
    private val disposables = CompositeDisposable()

    /**
     * This is read from the intent on every access; the cast throws if the extra is missing, so
     * the activity should be launched through start.
     */
    private val error: ShadowError get() = intent?.getSerializableExtra("EXTRA_ERROR") as ShadowError

    // Specific setup for each error
    private fun showTerminatedState() {
        analytics.logScreen(Analytics.ScreenTag.ACCOUNT_TERMINATED)
        binding.iconImage?.visibility = View.GONE
        // The customer may not be loaded, in which case a null first name is passed to the format
        // string as it is.
        val traveller = customerService.customer
        binding.textThree.text = getString(R.string.account_terminated_title, traveller?.firstName)
        binding.textTwo.text = getString(R.string.account_terminated_message)
        binding.switchButton?.setText(getString(R.string.account_terminated_button))
        binding.titleText?.text = getString(R.string.account_terminated_secondary)
    }

    private fun showBannedState() {
        analytics.logScreen(Analytics.ScreenTag.ACCOUNT_BANNED)
        binding.iconImage?.visibility = View.VISIBLE
        binding.iconImage?.setImageResource(R.drawable.ic_account_banned)
        binding.textThree.text = getString(R.string.account_banned_title)
        binding.textTwo.text = getString(R.string.account_banned_message)
        // Banned accounts get no account-page button, so the listener set on it in onCreate cannot
        // be reached.
        binding.switchButton?.visibility = View.GONE
        binding.titleText?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a pending browser logout consumes activity results; if its onResult returns false,
        // or the status is anything else, the default handling runs.
        when (val status = oAuthService.currentStatus()) {
            is OAuthStatus.PendingBrowserLogout -> {
                if (!status.onResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SwitchPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Specific for each type of error.
        when (error) {
            ShadowError.AUTH_TERMINATED -> showTerminatedState()
            ShadowError.AUTH_BANNED -> showBannedState()
            else -> {
                // Any other error is logged and the screen is asked to close.
                Timber.e("Unhandled account error ${error.fullCode}")
                finish()
            }
        }

        // Extra buttons and setup
        val traveller = customerService.customer
        if (traveller != null) {
            binding.textOne.text = getString(R.string.account_email, traveller.email)
        } else {
            binding.textOne.visibility = View.GONE
        }

        // Logout
        binding.divider.setOnClickListener {
            analytics.log(Analytics.AccountError.Logout())
            // TVs use the device logout flow and other devices use the regular one.
            if (TvUtils.isTv(this)) oAuthService.doDeviceLogout() else oAuthService.doLogout()
        }

        // Goto Account details
        binding.switchButton?.setOnClickListener {
            analytics.log(Analytics.AccountError.Account())
            IntentHelper.openUrl(this, accountInfo.accountUrl)
        }

        // Listener for a logout that sends us back to the dispatcher or starts the browser logout.
        val subscription = oAuthService.status()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                if (status is OAuthStatus.Disconnected) {
                    DispatcherActivity.start(this)
                } else if (status is OAuthStatus.PendingBrowserLogout) {
                    startActivityForResult(status.intent, status.requestCode)
                }
            }
        subscription.addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops status updates, so no activity is started from a destroyed screen.
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        // This generic tag is logged on every resume, besides the terminated or banned tag logged
        // once from onCreate.
        analytics.logScreen(Analytics.ScreenTag.ACCOUNT_ERROR)
    }

}
