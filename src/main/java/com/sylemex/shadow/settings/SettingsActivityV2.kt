/*
 * Builds a settings screen whose rows show allocated bandwidth, low-bandwidth mode, the last
 * speed-test result, a logout button and the app version, each read from SharedPrefHelper or the
 * package manager when the screen is created. Each row's focus listener writes its own title and
 * description into one shared pair of detail text views, so the panel always reflects the focused
 * row. Clicks open other screens, flip and persist the low-bandwidth flag, or log out, with
 * analytics events for opening, toggling and logout. onActivityResult refreshes the bandwidth
 * label when request code 1000 returns RESULT_OK.
 */
package com.sylemex.shadow.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.ViewIds.setting_allocated_bandwidth
import com.sylemex.shadow.ViewIds.setting_button_logout
import com.sylemex.shadow.ViewIds.setting_details
import com.sylemex.shadow.ViewIds.setting_details_title
import com.sylemex.shadow.ViewIds.setting_low_bandwidth_mode
import com.sylemex.shadow.ViewIds.setting_speed_test
import com.sylemex.shadow.ViewIds.setting_version_name
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.analytics.Analytics.SettingsEvent
import com.sylemex.shadow.common.service.auth.AccountService
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadow.common.utils.helper.SharedPrefHelper
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject

class SettingsActivityV2 : AppCompatActivity() {

    /**
     * Starts the screen with a plain explicit intent and no flags, so each call pushes a new
     * instance.
     */
    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SettingsActivityV2::class.java))
        }
    }

    /**
     * These dependencies are resolved lazily through Koin on first access, which here happens in
     * onCreate or later.
     */
    private val preferences: SharedPrefHelper by inject()
    private val authService: AuthService by inject()
    private val accountService: AccountService by inject()
    private val analytics: Analytics by inject()

    /**
     * Only request code 1000 with RESULT_OK and non-null data updates the bandwidth row. The extra
     * is shown unscaled and falls back to 25 if absent. Every other request code goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        val quality = it.getIntExtra(this.getString(R.string.pref_key_ocapture_quality), 25)
                        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_allocated_bandwidth).setRightText(this.getString(R.string.settings_bandwidth, quality.toString()))
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(R.style.ShadowTheme_Login)
        setContentView(R.layout.activity_settings_v2)

        analytics.settings(SettingsEvent.Open())

        val kLowBandwidth = this.getString(R.string.pref_key_ocapture_hevc)
        // When nothing is stored the default is true, so low-bandwidth mode starts on.
        var lowBandwidthMode = this.preferences.getBoolean(kLowBandwidth, true)


        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_allocated_bandwidth).setOnClickListener {
            BandwidthActivity.start(this)
        }

        // The current flag lives in the captured local var and in preferences, so each click works
        // from the value left by the previous click.
        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setOnClickListener {
            // The flag and the row label flip together. For example, true becomes false with the
            // label Off, and the new value is then persisted and logged.
            lowBandwidthMode = if (lowBandwidthMode) {
                findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setRightText(this.getString(R.string.action_off))
                false
            } else {
                findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setRightText(this.getString(R.string.action_on))
                true
            }

            preferences.putBoolean(this.getString(R.string.pref_key_ocapture_hevc), lowBandwidthMode)
            analytics.settings(SettingsEvent.ToggleLowBandwidth(lowBandwidthMode))
        }

        // The logout event is logged before the logout call.
        this.findViewById<com.sylemex.shadow.common.widget.view.CompoundButton>(setting_button_logout).setOnClickListener {
            analytics.settings(SettingsEvent.Logout())
            accountService.logout()
        }

        // The logout row has no description, so focusing it blanks the shared detail panel.
        this.findViewById<com.sylemex.shadow.common.widget.view.CompoundButton>(setting_button_logout).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(setting_details_title).text = ""
                findViewById<TextView>(setting_details).text = ""
            }
        }

        val kQuality = this.getString(R.string.pref_key_ocapture_quality)
        // The stored value must parse as a decimal integer, and "25" is used when none is stored.
        var quality = this.preferences.getString(kQuality, "25").toInt()

        // Any value other than the default is stored scaled by 1,000,000
        quality = if (quality == 25) {
            quality
        } else {
            quality / 1000000
        }

        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_allocated_bandwidth).setRightText(this.getString(R.string.settings_bandwidth, quality.toString()))

        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_allocated_bandwidth).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(setting_details_title).text = this.getString(R.string.settings_bandwidth_title)
                findViewById<TextView>(setting_details).text = this.getString(R.string.settings_bandwidth_subtitle)
            }
        }

        // The initial label comes from the stored flag, and the click handler keeps it in step
        // afterwards.
        if (lowBandwidthMode) {
            findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setRightText(this.getString(R.string.action_on))
        } else {
            findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setRightText(this.getString(R.string.action_off))
        }

        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_low_bandwidth_mode).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<TextView>(setting_details_title).text = this.getString(R.string.settings_bandwidth_mode_title)
                findViewById<TextView>(setting_details).text = this.getString(R.string.settings_bandwidth_mode_description)
            }
        }

        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_speed_test).setOnClickListener {
            SpeedTestActivity.Launcher.start(this)
        }

        val kSpeedTest = this.getString(R.string.pref_key_speedtest)
        // The stored result is shown as stored, with "40" when no result has been saved.
        val speedTest = this.preferences.getString(kSpeedTest, "40")
        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_speed_test).setRightText(this.getString(R.string.settings_speedtest_result, speedTest))

        findViewById<com.sylemex.shadow.common.widget.view.CompoundText>(setting_speed_test).setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (hasFocus) {
                findViewById<TextView>(setting_details_title).text = this.getString(R.string.settings_speedtest_title)
                findViewById<TextView>(setting_details).text = this.getString(R.string.settings_speedtest_description)
            }
        }

        // The version row shows versionName from this app's own package info.
        findViewById<TextView>(setting_version_name).text = packageManager.getPackageInfo(packageName, 0).versionName
    }

}
