/*
 * Shows a measured bandwidth passed in through the intent next to a recommended bandwidth derived
 * from it, and writes both to preferences. The measured value is written as soon as the screen is
 * created. The recommended value is written to the capture quality key only when the user taps
 * validate, after which the screen closes. Cancel closes the screen without writing anything more.
 * Callers open the screen through the companion start method, which packs the bandwidth into the
 * intent.
 */
package com.sylemex.shadow.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.utils.helper.PreferencesHelper
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadow.common.widget.view.CompoundText
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject

/**
 * Screen to display speed test result (current and Bandwidth recommended) to the user,
 * And ask him if he wants a changes
 */
class SpeedTestResultActivity : AppCompatActivity() {

    private val preferences: PreferencesHelper by inject<PreferencesHelper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.ShadowTheme_Login)
        setContentView(R.layout.activity_speed_test_result)

        // Whole Mbit/s; 40 is used when the intent carries no "bandwidth" extra.
        val bandwidth:Int = intent.getIntExtra("bandwidth",40)
        var recommendedBandwidth:Int = bandwidth
        // Takes 20% off (truncated), then clamps to 5..70; for 40: 40 - 8 = 32; for 3: 3 - 0 = 3,
        // raised to 5; for 100: 80, capped to 70 on the next line.
        recommendedBandwidth= Math.max(5,recommendedBandwidth -(recommendedBandwidth* 0.2).toInt())
        recommendedBandwidth= Math.min(70,recommendedBandwidth)

        var compoundText = findViewById<CompoundText>(R.id.setting_speed_test_result)
        val message:String = getString(R.string.settings_bandwidth,bandwidth.toString())
        compoundText.rightText = message

        compoundText = findViewById(R.id.setting_speed_test_recommended)
        val recommendedMessage:String = getString(R.string.settings_bandwidth,recommendedBandwidth.toString())
        compoundText.rightText = recommendedMessage

        var  validateButton: CompoundButton = findViewById(R.id.setting_speed_test_result_validate)
        validateButton.setText(getString(R.string.speedtest_result_set,recommendedBandwidth.toString()));

        val speedTestKey: String =getString(R.string.pref_key_speedtest)
        // The measured value is saved as soon as the screen opens, whether or not the user
        // validates, in bit/s as the network settings read it.
        preferences.putString(speedTestKey,(bandwidth* 1000* 1000).toString())

        // Same validate button as above, fetched again to attach its click handler.
        validateButton= findViewById(R.id.setting_speed_test_result_validate)
        validateButton.setOnClickListener {
            val ocaptureKey: String =getString(R.string.pref_key_ocapture_quality)
            // Stored as a string in bit/s, for example 32 becomes "32000000".
            preferences.putString(ocaptureKey,(recommendedBandwidth* 1000* 1000).toString())
            finish()
        }

        // Cancel only closes; the measured value written above stays saved.
        validateButton= findViewById<CompoundButton>(R.id.setting_speed_test_cancel)
        validateButton.setOnClickListener {
            finish()
        }

    }

    /**
     * Start the activity with specified bandwidth value
     */
    companion object {
        fun start(context: Context, bandwidth: Int) {
            val intent = Intent(context, SpeedTestResultActivity::class.java)
            // With both flags, an instance already in the task is brought to the front and the
            // activities above it are cleared, rather than a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("bandwidth",bandwidth)
            context.startActivity(intent)
        }
    }

}
