/*
 * Settings screen built from the preferences XML resource in onCreate. In onActivityCreated it
 * removes the pinch-to-zoom entry on devices without a touchscreen and shows the app version name
 * in the debug category. Taps on the sign-out and reset-games entries are caught in
 * onPreferenceTreeClick before the default handling runs. Only while the fragment is resumed, it
 * listens to shared preference changes and reports bandwidth, HEVC and virtual gamepad changes to
 * analytics. The listener is registered in onResume and removed in onPause, so changes made while
 * paused are not tracked.
 */
package com.sylemex.shadow.settings.fragments

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.Keep
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.service.shadow.ShadowService
import com.sylemex.shadowcloudgaming.R
import m.a.a_2
import org.koin.android.ext.android.inject

/**
 * Settings fragment
 */
@Keep
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val authService: AuthService by inject()
    private val gameService: GameService by inject()
    private val shadowService: ShadowService by inject()
    private val analytics: Analytics by inject()

    /**
     * Left empty because the preference hierarchy is added in onCreate instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    private fun resetGames() {
        // Asks for confirmation first; only the positive button refreshes games and then calls
        // stop(true) on the shadow service, while cancel does nothing.
        AlertDialog.Builder(context)
            .setTitle(R.string.settings_refresh_games_title)
            .setMessage(R.string.settings_refresh_games_description)
            .setPositiveButton(R.string.settings_refresh_games_restart) { _, _ ->

                gameService.refreshGames()
                shadowService.stop(true)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun setupTouchscreenSettings() {
        val rendering = findPreference<Preference>(getString(R.string.pref_key_rendering)) as? PreferenceCategory
        val activity = requireActivity()
        // Runs only when the rendering category exists and the device reports no touchscreen
        // feature.
        if (rendering != null && !activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            // We don't have a touch screen, remove pinch to zoom setting.
            rendering.removePreference(rendering.findPreference(getString(R.string.pref_key_rendering_pinch_to_zoom)))
        }
    }

    private fun setupVersionSettings() {
        val debug = findPreference<Preference>(getString(R.string.pref_key_debug)) as? PreferenceCategory
        if (debug != null) {
            try {
                val activity = requireActivity()
                val packageManager = activity.packageManager
                val packageName = requireActivity().packageName
                // Looks up the version name of this app's own package through the package manager.
                val version = packageManager.getPackageInfo(packageName, 0).versionName

                debug.findPreference<Preference>(getString(R.string.pref_key_version))?.summary = version
            } catch (e: PackageManager.NameNotFoundException) {
                // On a missing package the exception goes to a_2.a and the version summary stays
                // unset.
                a_2.a(e)
            }

        }
    }

    private fun signOut() {
        authService.handleAuthResponse2()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupTouchscreenSettings()
        setupVersionSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.track(Analytics.Event.SettingsOpened())
        // Loads R.xml.preferences into the hierarchy, so the later lookups by key in
        // onActivityCreated can find it.
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onPause() {
        // Pairs with the registration in onResume.
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Keys are compared with the string resources, so any other preference, or a null one,
        // skips both branches.
        if (preference?.key == getString(R.string.pref_key_signout)) {
            analytics.track(Analytics.Event.SignOut())
            signOut()
        } else if (getString(R.string.pref_key_reset_games) == preference?.key) {
            resetGames()
        }
        // The superclass is still called for every preference, so the default click handling also
        // runs after sign-out or reset.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Each branch compares the changed key against a resource string; keys that match no
        // branch are ignored.
        when(key) {
            getString(R.string.pref_key_ocapture_quality) -> {
                val value = sharedPreferences.getString(getString(R.string.pref_key_ocapture_quality), "0")!!
                // The stored value is in bit/s, so "32000000" gives 32 Mbit/s; integer division
                // truncates, and a missing value reads as "0", which gives 0.
                val bandwidthMbps = (value.toInt() / 1_000_000)
                analytics.track(Analytics.Event.BandwidthQualityEvent(bandwidthMbps))
            }
            getString(R.string.pref_key_ocapture_hevc) -> {
                val value = sharedPreferences.getBoolean(getString(R.string.pref_key_ocapture_hevc), false)
                analytics.track(Analytics.Event.HevcChanged(value))
            }
            getString(R.string.pref_key_gamepad_virtual) -> {
                val value = sharedPreferences.getBoolean(getString(R.string.pref_key_gamepad_virtual), false)
                analytics.track(Analytics.Event.VirtualGamepadChanged(value))
            }
        }
    }
}
