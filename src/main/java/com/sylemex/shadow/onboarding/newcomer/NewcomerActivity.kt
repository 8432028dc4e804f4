/*
 * Account screen for a signed-in customer with no subscription. It shows a greeting, the email, a
 * button that opens the account URL, and a logout control. onCreate fills the views and subscribes
 * to the OAuth status stream. A Disconnected status sends the user to the dispatcher, and a
 * pending browser logout is launched for a result, which onActivityResult hands back to that
 * status. Logout calls return nothing here, and their outcome arrives through the same stream. The
 * subscription is cleared in onDestroy.
 */
package com.sylemex.shadow.onboarding.newcomer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.config.AccountUrls
import app.ui.binding.SwitchPanelBinding
import app.util2.IntentHelper
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.dispatcher.DispatcherActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import resources.R

class NewcomerActivity : AppCompatActivity() {

    private val accountUrlProvider by inject<AccountUrls>()
    private val oauthService by inject<OAuthService>()
    private val customerService by inject<CustomerService>()
    private val analytics by inject<Analytics>()
    private val disposables = CompositeDisposable()
    private lateinit var binding: SwitchPanelBinding

    companion object {

        fun start(context: Context) {
            // With CLEAR_TASK and NEW_TASK, any existing task is cleared, and this activity starts
            // as the root of a new one.
            val intent = Intent(context, NewcomerActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SwitchPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sets the greeting, message and button text and logs the screen; the email line is
        // handled right after.
        showNoSubscriptionState()
        // When no customer is loaded, the email line is hidden instead of being filled in.
        customerService.customer?.let {
            binding.textOne.text = getString(R.string.account_email_format, it.email)
        } ?: run {
            binding.textOne.visibility = View.GONE
        }
        val accountUrl = accountUrlProvider.accountUrl
        // switchButton, titleText and iconImage are nullable in the binding, so these calls do
        // nothing when a layout lacks the view. accountUrl is read once here and reused by the
        // click.
        binding.switchButton?.setOnClickListener { onOpenAccountClick(accountUrl, it) }
        binding.titleText?.text = accountUrl
        binding.divider.setOnClickListener { onLogoutClick(it) }

        // Leaves for the dispatcher once disconnected, opens the browser for a pending logout
        oauthService.status()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status ->
                    when (status) {
                        is OAuthStatus.Disconnected -> DispatcherActivity.start(this)
                        is OAuthStatus.PendingBrowserLogout -> startActivityForResult(status.intent, status.requestCode)
                        else -> { /* Nothing to do */ }
                    }
                }
                .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the status subscription, so no status can start an activity after this
        // screen is destroyed.
        disposables.clear()
    }

    private fun onOpenAccountClick(accountUrl: String, view: View) {
        IntentHelper.openUrl(this, accountUrl)
    }

    private fun onLogoutClick(view: View) {
        // TV devices use the device logout flow, and all others use the regular logout.
        if (TvUtils.isTv(this)) {
            oauthService.doDeviceLogout()
        } else {
            oauthService.doLogout()
        }
    }

    private fun showNoSubscriptionState() {
        analytics.logScreen(Analytics.ScreenTag.ACCOUNT_NO_SUBSCRIPTION)

        binding.iconImage?.visibility = View.GONE
        val customer = customerService.customer
        binding.textThree.text = getString(R.string.no_subscription_greeting, customer?.firstName)
        binding.textTwo.text = getString(R.string.no_subscription_message)
        binding.switchButton?.setText(getString(R.string.no_subscription_button))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The status is read when the result arrives. onResult returning false means the result
        // was not for the logout, so default handling still runs.
        val status = oauthService.currentStatus()
        if (status is OAuthStatus.PendingBrowserLogout) {
            if (!status.onResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
