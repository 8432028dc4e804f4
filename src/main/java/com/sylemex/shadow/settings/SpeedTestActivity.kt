/*
 * Runs a speed-test screen that logs its screen view on creation and offers two buttons. The
 * validate button toggles a SpeedTestDialogFragment, found by a fixed tag. The cancel button logs
 * a skip and leaves through back handling.
 */
package com.sylemex.shadow.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.speedtest.dialogs.SpeedTestDialogFragment
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.Analytics.SettingsNetworkSpeedTest
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject

class SpeedTestActivity : AppCompatActivity() {

    companion object Launcher {
        fun start(activity: Activity) {
            val settings = Intent(activity, SpeedTestActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task and
            // removes the activities above it, instead of stacking a second copy.
            settings.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(settings)
        }
    }

    private val analytics: Analytics by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.ShadowTheme_Login)

        setContentView(R.layout.activity_speed_test)

        analytics.logScreen(Analytics.ScreenTag.SETTINGS_NETWORK_SPEED_TEST)

        this.findViewById<com.sylemex.shadow.common.widget.view.CompoundButton>(R.id.setting_speed_test_validate).setOnClickListener {

            // The lookup uses the same tag passed to show. A press dismisses an open dialog,
            // otherwise it logs a launch and shows a new one, so repeated presses alternate.
            val fragment = this.supportFragmentManager.findFragmentByTag("fragment_tag_speed_test")
            if (fragment is SpeedTestDialogFragment) {
                fragment.dismiss()
            } else {
                analytics.log(SettingsNetworkSpeedTest.Launch())

                SpeedTestDialogFragment.newInstance().show(this.supportFragmentManager, "fragment_tag_speed_test")
            }
        }

        this.findViewById<com.sylemex.shadow.common.widget.view.CompoundButton>(R.id.setting_speed_test_cancel).setOnClickListener {
            // The skip is logged before leaving through the normal back handling.
            analytics.log(SettingsNetworkSpeedTest.Skip())
            onBackPressed()
        }
    }
}
