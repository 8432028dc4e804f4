/*
 * Hosts the top-level settings screen: onCreate inflates the binding, sets up the toolbar and
 * button listeners, then subscribes to three AuthViewModel LiveData streams. Each button tap logs
 * an Analytics event and then either opens a SettingsNodeActivity for one NavigationTarget or
 * hands the action to the view model (logout, store listing, shutdown). The view model also drives
 * navigation through LiveData: pendingLogout supplies an intent and request code to start for a
 * result, and the result comes back through onActivityResult, where handleActivityResult sees it
 * first.
 */
package com.sylemex.shadow.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.dispatcher.DispatcherActivity
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import app.ui.binding.ScrollSettingsBinding
import ui.item.NavigationTarget
import org.koin.android.ext.android.inject
import resources.R
import app.settings.AuthViewModel

/**
 * Top-level settings screen: shows the account e-mail, opens the settings
 * sections and offers logout, rating and shutdown.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setupToolbar and setupClickListeners read it; any read before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ScrollSettingsBinding
    /**
     * Koin's inject is lazy, so the view model and analytics instances are resolved on first use
     * rather than at construction.
     */
    private val viewModel by inject<AuthViewModel>()
    private val analytics by inject<Analytics>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScrollSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupClickListeners()

        // The e-mail line is hidden while no address is known
        viewModel.emailData.observe(this) { email ->
            binding.titleView?.text = email
            binding.titleView?.visibility = if (email.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The view model asks for an activity to be started for a result
        viewModel.pendingLogout.observe(this) { (intent, requestCode) ->
            startActivityForResult(intent, requestCode)
        }

        // Any tvState emission restarts DispatcherActivity as the only screen; the emitted value
        // itself is ignored.
        viewModel.tvState.observe(this) {
            DispatcherActivity.start(this)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The toolbar shows only the up arrow, and onOptionsItemSelected turns a tap on it
            // into a back press.
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Each view is paired with a handler by its lambda, not by its binding name: shareButton opens
     * the GENERAL section, helpButton starts the shutdown prompt, and closeButton opens the store
     * listing.
     */
    private fun setupClickListeners() {
        // Some entries are missing from certain layout variants
        binding.moreButton?.setOnClickListener { onLogoutClick() }
        binding.shareButton.setOnClickListener { onGeneralClick() }
        binding.settingsButton.setOnClickListener { onVideoClick() }
        binding.backButton.setOnClickListener { onAudioClick() }
        binding.searchButton.setOnClickListener { onControllersClick() }
        binding.refreshButton.setOnClickListener { onNetworkClick() }
        binding.favoriteButton.setOnClickListener { onHelpClick() }
        binding.closeButton?.setOnClickListener { onRateClick() }
        binding.helpButton?.setOnClickListener { onShutdownClick() }
    }

    private fun onRateClick() {
        analytics.log(Analytics.Settings.Rate())
        viewModel.openPlayStoreListing()
    }

    private fun onShutdownClick() {
        analytics.log(Analytics.Settings.Shutdown())
        analytics.logScreen(Analytics.ScreenTag.SHUTDOWN_CONFIRMATION)
        // Both dialog buttons log their own event before acting, so cancelled prompts are counted
        // alongside the SHUTDOWN_CONFIRMATION screen tag logged just above.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.shutdownTitle))
            .setMessage(getString(R.string.shutdownMessage))
            .setPositiveButton(getString(R.string.shutdownConfirm)) { _, _ ->
                analytics.log(Analytics.SettingsShutdown.Confirm())
                // Only the positive button shuts down; cancelling just logs and closes the dialog.
                viewModel.shutdown()
            }
            .setNegativeButton(getString(R.string.shutdownCancel)) { _, _ ->
                analytics.log(Analytics.SettingsShutdown.Cancel())
            }
            .show()
    }

    private fun onLogoutClick() {
        analytics.log(Analytics.Settings.Logout())
        // Unlike shutdown, logout is passed to the view model at once, with no confirmation
        // dialog.
        viewModel.logout()
    }

    /**
     * The section handlers below differ only in their analytics event and the NavigationTarget
     * passed to SettingsNodeActivity.start.
     */
    private fun onGeneralClick() {
        analytics.log(Analytics.Settings.General())
        SettingsNodeActivity.start(this, NavigationTarget.GENERAL)
    }

    private fun onVideoClick() {
        analytics.log(Analytics.Settings.Video())
        SettingsNodeActivity.start(this, NavigationTarget.VIDEO)
    }

    private fun onAudioClick() {
        analytics.log(Analytics.Settings.Audio())
        SettingsNodeActivity.start(this, NavigationTarget.AUDIO)
    }

    private fun onControllersClick() {
        analytics.log(Analytics.Settings.Controllers())
        SettingsNodeActivity.start(this, NavigationTarget.CONTROLLERS)
    }

    private fun onNetworkClick() {
        analytics.log(Analytics.Settings.Network())
        SettingsNodeActivity.start(this, NavigationTarget.NETWORK)
    }

    private fun onHelpClick() {
        analytics.log(Analytics.Settings.Help())
        SettingsNodeActivity.start(this, NavigationTarget.HELP)
    }

    /**
     * Returning true marks the up press as consumed; any other menu item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a section screen logs the SETTINGS screen again.
        analytics.logScreen(Analytics.ScreenTag.SETTINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true return means the view model consumed the result; only on false does the
        // superclass receive it.
        if (!viewModel.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun launch(context: Context) {
            // No extras or flags are added, so the screen needs no arguments. The caller should
            // pass an Activity context, since starting an activity from a non-Activity context
            // needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
