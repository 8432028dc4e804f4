/*
 * Shows the device-code sign-in screen: the user taps a button, the view model requests a device
 * code, and the returned code, verification address and QR code are shown while a countdown runs.
 * The activity only renders the view model's LiveData and forwards the click, and the observers
 * registered in onCreate drive every update. An error swaps the code panel for a message shown
 * over a blurred snapshot of that panel. A successful authentication hands off to
 * InputDetectionActivity, and a new code brings the code panel back and hides the message.
 */
package com.sylemex.shadow.onboarding.device

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.bumptech.glide.Glide
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.google.zxing.BarcodeFormat
import app.ui.binding.PlayerOverlayBinding
import jp.wasabeef.glide.transformations.BlurTransformation
import net.openid.appauth.AuthorizationException
import net.openid.appauth.DeviceFlowErrors
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import res.R
import util.captureBitmap

class DeviceActivity: AppCompatActivity() {
    private val viewModel: DeviceViewModel by viewModel()
    private val analytics: Analytics by inject()
    private lateinit var binding: PlayerOverlayBinding

    companion object {
        /**
         * SINGLE_TOP makes a launch while this screen is already on top reuse that instance
         * instead of stacking a second one.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DeviceActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }
    }

    private fun setCodeTexts(code: String, uri: String) {
        binding.codeText.text = code
        binding.verificationUriText.text = uri
    }

    /**
     * Encodes the complete verification address as a square QR bitmap whose side is the
     * device_qr_size dimension, truncated to whole pixels.
     */
    private fun showQrCode(uri: String) {
        try {
            val dimension = resources.getDimension(R.dimen.device_qr_size).toInt()
            val qrCodeBitmap = BarcodeEncoder().encodeBitmap(uri, BarcodeFormat.QR_CODE, dimension, dimension)
            binding.qrCodeImage.setImageBitmap(qrCodeBitmap)
        } catch (e: Exception) {
            // Leave the QR code image unset on failure
        }
    }

    /**
     * Snapshots the code panel before it fades and blurs that snapshot into the background. It
     * then cross-fades for 400 ms after a 200 ms delay, fading the message in while the code panel
     * fades out.
     */
    private fun showStatusMessage(message: String) {
        binding.errorMessage.text = message

        val capturedLayer = captureBitmap(binding.deviceLayout)
        Glide.with(binding.root.context)
            .load(capturedLayer)
            .transform(BlurTransformation())
            .into(binding.backgroundImage)

        binding.errorLayout.alpha = 0f
        binding.errorLayout.visibility = View.VISIBLE
        // The null listener drops any listener that an earlier animation on this view left
        // attached.
        binding.errorLayout.animate().alpha(1f).setStartDelay(200).setDuration(400).setListener(null)
        binding.deviceLayout.animate().alpha(0f).setStartDelay(200).setDuration(400).setListener(object : AnimatorListenerAdapter() {
            // After fading out, the panel is hidden but its alpha is reset to 1, so
            // updateVerificationCode only has to make it visible again to show it at full opacity.
            override fun onAnimationEnd(animation: Animator) {
                binding.deviceLayout.alpha = 1f
                binding.deviceLayout.visibility = View.INVISIBLE
            }
        })
    }

    private fun startInputDetection() {
        analytics.log(Analytics.DeviceCode.LoggingIn())
        InputDetectionActivity.start(this)
    }

    /**
     * Receives the seconds left from the view model's countdown. At 0 the timer is made INVISIBLE,
     * which keeps its space in the layout. The bar measures against the max set in
     * updateVerificationCode, so 30 out of 60 fills half.
     */
    private fun updateTimeoutTimer(timeLeft: Long) {
        if (timeLeft > 0) {
            binding.timerLayout.visibility = View.VISIBLE
        } else {
            binding.timerLayout.visibility = View.INVISIBLE
        }

        binding.timerProgress.progress = timeLeft.toInt()
        binding.timerText.text = timeLeft.toString()
    }

    /**
     * Called for each new code. It hides any error message and shows the code panel, so a fresh
     * code restores the screen after showStatusMessage. The plain address is shown as text, while
     * the QR code carries the complete one.
     */
    private fun updateVerificationCode(verificationCode: DeviceViewModel.VerificationCode) {
        binding.generateCodeButton.showText()
        binding.errorLayout.visibility = View.GONE
        binding.deviceLayout.visibility = View.VISIBLE
        setCodeTexts(verificationCode.code, verificationCode.verificationUri)
        showQrCode(verificationCode.verificationUriComplete)
        binding.timerProgress.max = verificationCode.timeoutTimerDisplay.toInt()
    }

    /**
     * The LiveData can deliver null, which is ignored. Errors are matched by equality against
     * library error constants. Each known error logs its own screen tag and shows its own message,
     * and any other error gets the generic pair.
     */
    private fun handleError(e: Throwable?) {
        if (e == null) return
        binding.generateCodeButton.showText()
        when (e) {
            AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR -> {
                analytics.logScreen(Analytics.ScreenTag.LOGIN_DEVICE_INVALID_TIME)
                showStatusMessage(getString(R.string.device_auth_error_time))
            }
            AuthorizationException.GeneralErrors.NETWORK_ERROR -> {
                analytics.logScreen(Analytics.ScreenTag.LOGIN_DEVICE_NETWORK_ERROR)
                showStatusMessage(getString(R.string.device_auth_error_network))
            }
            DeviceFlowErrors.EXPIRED_TOKEN -> {
                analytics.logScreen(Analytics.ScreenTag.LOGIN_DEVICE_CODE_EXPIRED)
                showStatusMessage(getString(R.string.device_auth_error_expired))
            }
            else -> {
                analytics.logScreen(Analytics.ScreenTag.LOGIN_DEVICE_GENERIC_ERROR)
                showStatusMessage(getString(R.string.device_auth_error_unknown))
            }
        }
    }

    /**
     * The button keeps its progress state until a new code or an error arrives, when
     * updateVerificationCode or handleError calls showText.
     */
    private fun onGenerateCodeClick(view: View) {
        viewModel.requestDeviceCode()
        analytics.log(Analytics.DeviceCode.GenerateCode())
        binding.generateCodeButton.showProgress()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before inflation so the inflated views pick up its attributes.
        setTheme(R.style.OfflineTheme_Phone)
        binding = PlayerOverlayBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Phones are held in portrait, either way up by sensor, while TVs keep their default
        // orientation.
        if (!TvUtils.isTv(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // These observers are tied to this activity's lifecycle and receive values only while it
        // is at least started.
        viewModel.verificationCodeLiveData.observe(this) { updateVerificationCode(it) }
        viewModel.authenticatedLiveData.observe(this) { startInputDetection() }
        viewModel.errorLiveData.observe(this) { handleError(it) }
        viewModel.timeoutLiveData.observe(this) { updateTimeoutTimer(it) }

        binding.generateCodeButton.setOnClickListener(::onGenerateCodeClick)
    }

    override fun onResume() {
        super.onResume()

        // Logged on each resume, so returning from another screen counts as a new view.
        analytics.logScreen(Analytics.ScreenTag.LOGIN_DEVICE_CODE)
    }
}
