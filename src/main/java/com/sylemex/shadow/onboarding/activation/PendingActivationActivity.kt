/*
 * Shows a pending-activation screen with account and blog links, the customer's email and a logout
 * control, and reacts to OAuth status changes. The OAuthService status stream drives navigation.
 * Disconnected returns to DispatcherActivity, and PendingBrowserLogout launches the given intent
 * for a result. That result is routed back through onActivityResult to the same status's callback.
 * The subscription lives in a CompositeDisposable that is cleared in onDestroy.
 */
package com.sylemex.shadow.onboarding.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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
import app.config.AccountUrls
import app.ui.binding.InfoPanelBinding
import org.koin.android.ext.android.inject
import res.R
import app.util2.IntentHelper

class PendingActivationActivity : AppCompatActivity() {

    private lateinit var binding: InfoPanelBinding

    private val config: AccountUrls by inject()

    private val oauthService: OAuthService by inject()

    private val customerService: CustomerService by inject()

    private val analytics: Analytics by inject()

    private val compositeDisposable = CompositeDisposable()

    /**
     * A result goes to the pending logout's callback only while that status is current. The
     * default handling runs when the callback returns false or when any other status is current.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        oauthService.currentStatus().let { status ->
            if (status is OAuthStatus.PendingBrowserLogout) {
                if (!status.onResult.invoke(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = InfoPanelBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        val blogUrl = config.blogUrl
        val accounUrl = config.accountUrl

        // On TV the URLs are shown as text instead of click targets. firstLabel and thirdLabel are
        // nullable in the binding, so nothing is set when the layout lacks them.
        if (!TvUtils.isTv(this)) {
            binding.leftPanel.setOnClickListener { IntentHelper.openUrl(this, accounUrl) }
            binding.rightPanel.setOnClickListener { IntentHelper.openUrl(this, blogUrl) }
        } else {
            binding.firstLabel?.text = accounUrl
            binding.thirdLabel?.text = blogUrl
        }

        // The email line is hidden when no customer is available.
        customerService.customer?.let {
            binding.fourthLabel.text = getString(R.string.pending_activation_email, it.email)
        } ?: run {
            binding.fourthLabel.visibility = View.GONE
        }

        // The separator acts as the logout control: TV uses the device logout flow and other
        // devices use doLogout. The outcome arrives through the status stream below.
        binding.separator.setOnClickListener {
            if (TvUtils.isTv(this)) {
                oauthService.doDeviceLogout()
            } else {
                oauthService.doLogout()
            }
        }

        val disposable = oauthService
            .status()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                when (status) {
                    is OAuthStatus.Disconnected -> DispatcherActivity.start(this)
                    is OAuthStatus.PendingBrowserLogout -> {
                        // The request code comes from the status, which lets onActivityResult hand
                        // the matching result back to it.
                        startActivityForResult(status.intent, status.requestCode)
                    }
                    else -> {}
                }
            }
        disposable.addTo(compositeDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the subscription, so status changes can no longer start activities
        // from a destroyed screen.
        compositeDisposable.clear()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including on return from the browser logout.
        analytics.logScreen(Analytics.ScreenTag.ACCOUNT_PENDING_ACTIVATION)
    }


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PendingActivationActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK makes this screen the root of a fresh task, so Back
                // does not return to earlier screens.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
