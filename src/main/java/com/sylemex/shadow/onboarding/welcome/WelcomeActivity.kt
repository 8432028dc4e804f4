/*
 * Shows the welcome screen and turns the view model's WelcomeState into UI: a progress or text
 * action button, launching the sign-in intent for a result, starting the next screen, or a toast.
 * A tap on the action button asks the view model to log in. Activity results go to the view model
 * first and reach the superclass only when it does not handle them. State is observed in onCreate
 * after the binding is inflated, since every state handler touches the binding.
 */
package com.sylemex.shadow.onboarding.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.TvUtils
import app.ui.binding.GuidelineOverlayBinding
import net.openid.appauth.AuthorizationException
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import app.util2.IntentHelper

class WelcomeActivity : AppCompatActivity() {
    private lateinit var binding: GuidelineOverlayBinding
    private val welcomeViewModel: WelcomeViewModel by viewModel()
    private val analytics: Analytics by inject()

    private fun handleWelcomeState(state: WelcomeState) = when(state) {
        is WelcomeState.Idle -> {
            setLoading(false)
        }
        is WelcomeState.Loading -> {
            setLoading(true)
        }
        is WelcomeState.WelcomePendingLogin -> {
            setLoading(true)
            // The browser sign-in is launched with the older result API so its reply comes back
            // through onActivityResult below, where the view model routes it.
            @Suppress("DEPRECATION")
            startActivityForResult(state.intent, state.requestCode)
        }
        is WelcomeState.WelcomeSuccess -> {
            setLoading(false)
            startActivity(state.intent)
        }
        is WelcomeState.WelcomeError -> {
            setLoading(false)
            showError(state.error)
        }
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            binding.actionButton.showProgress()
        } else {
            binding.actionButton.showText()
        }
    }

    private fun setupListeners() {
        binding.actionButton.setOnClickListener {
            analytics.log(Analytics.Welcome.Login())
            welcomeViewModel.login()
        }
        // On TV devices the second view gets no click listener, so the register link works only on
        // other devices.
        if (!TvUtils.isTv(this)) {
            binding.dividerView.setOnClickListener {
                analytics.log(Analytics.Welcome.Register())
                IntentHelper.openUrl(this, "https://www.company.example/")
            }
        }
    }

    private fun showError(error: Throwable) {
        val message = if (error == AuthorizationException.GeneralErrors.NETWORK_ERROR) {
            getString(R.string.login_error_canceled)
        } else {
            getString(R.string.login_error_unknown)
        }
        analytics.logScreen(Analytics.ScreenTag.LOGIN_ERROR)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        // Resetting to Idle after the toast means a later re-observation of the state, for example
        // after a configuration change, does not deliver the same error and show the toast again.
        welcomeViewModel.resetToIdle()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handled = welcomeViewModel.handleActivityResult(requestCode, resultCode, data)
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GuidelineOverlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupListeners()
        welcomeViewModel.state.observe(this) { handleWelcomeState(it) }
    }

    override fun onResume() {
        super.onResume()
        analytics.logScreen(Analytics.ScreenTag.WELCOME)
    }

    companion object {
        /**
         * NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK leaves the welcome
         * screen as the only activity in its task.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, WelcomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }
    }
}
