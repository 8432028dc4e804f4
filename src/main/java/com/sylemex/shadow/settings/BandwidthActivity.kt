/*
 * Lets the user pick a streaming bandwidth in Mbit/s with a seek bar and saves it. On start the
 * slider shows the stored value, and a label follows the thumb after each layout and progress
 * change. The D-pad left and right keys move it by one. Validating logs the choice, writes it in
 * bit/s to preferences and returns it in Mbit/s to the caller. Slider progress is always the value
 * minus 5.
 */
package com.sylemex.shadow.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.Analytics.SettingsNetworkBandwidth
import com.sylemex.shadow.core.utils.helper.PreferencesHelper
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject

class BandwidthActivity : AppCompatActivity() {

    companion object {
        fun start(activity: Activity) {
            // The caller gets the result under request code 1000. Cancelling finishes without
            // setResult, so the caller then receives RESULT_CANCELED.
            activity.startActivityForResult(Intent(activity, BandwidthActivity::class.java), 1000)
        }
    }

    private val preferences: PreferencesHelper by inject()
    private val analytics: Analytics by inject()

    private val seekBar by lazy { findViewById<SeekBar>(R.id.seekBar) }
    private val bandwidth_progress by lazy { findViewById<TextView>(R.id.bandwidth_progress) }
    private val bandwidth_button_validate by lazy { findViewById<View>(R.id.bandwidth_button_validate) }
    private val bandwidth_button_cancel by lazy { findViewById<View>(R.id.bandwidth_button_cancel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.ShadowTheme_Login)
        setContentView(R.layout.activity_bandwidth)

        seekBar.thumb = getDrawable(R.drawable.ic_seekbar_thumb)

        var quality = preferences.getString(
            getString(R.string.pref_key_ocapture_quality),
            "25"
        ).toInt()
        // Stored values are in bit/s, the default is already in Mbit/s
        if (quality != 25) {
            // Integer division, so a stored "30000000" becomes 30.
            quality /= 1000 * 1000
        }
        bandwidth_progress.text = quality.toString()
        // Progress 0 stands for 5 Mbit/s, so the default of 25 sets progress 20. Setting progress
        // here also fires onProgressChanged.
        seekBar.progress = quality - 5

        val layoutParams = seekBar.layoutParams as ViewGroup.MarginLayoutParams
        // Horizontal position of the thumb inside the seek bar
        fun computeThumbX(seekBar: SeekBar): Int {
            val available = seekBar.width - seekBar.paddingLeft - seekBar.paddingRight
            // Multiplies before dividing to keep integer precision. With width 500, paddings of
            // 20, progress 50 and max 100, this gives 20 + 460 * 50 / 100 = 250.
            return seekBar.paddingLeft + available * seekBar.progress / seekBar.max
        }

        // Widths are zero until layout, so this centres the label over the thumb once sizes are
        // known. It runs again on every later layout pass.
        seekBar.viewTreeObserver.addOnGlobalLayoutListener {
            bandwidth_progress.x =
                (computeThumbX(seekBar) - bandwidth_progress.width / 2).toFloat() + layoutParams.marginStart
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                bandwidth_progress.x =
                    (computeThumbX(seekBar) - bandwidth_progress.width / 2).toFloat() + layoutParams.marginStart
                // Adds the 5 offset back, so progress 20 shows 25.
                bandwidth_progress.text = (progress + 5).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        bandwidth_button_validate.setOnClickListener {
            val qualityProgress = seekBar.progress + 5
            analytics.log(SettingsNetworkBandwidth.Set(qualityProgress))
            // Stored in bit/s as a string, so 30 becomes "30000000", which matches the division
            // done when reading it back.
            preferences.putString(getString(R.string.pref_key_ocapture_quality), (qualityProgress * 1000 * 1000).toString())
            val intent = Intent().apply {
                putExtra(getString(R.string.pref_key_ocapture_quality), qualityProgress)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        bandwidth_button_cancel.setOnClickListener {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // SeekBar clamps progress to its range, so presses past either end change nothing. The
            // event is still passed to super.
            KeyEvent.KEYCODE_DPAD_LEFT -> seekBar.progress = seekBar.progress - 1
            KeyEvent.KEYCODE_DPAD_RIGHT -> seekBar.progress = seekBar.progress + 1
        }
        return super.onKeyDown(keyCode, event)
    }
}
