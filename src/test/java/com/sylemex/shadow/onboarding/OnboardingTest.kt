package com.sylemex.shadow.onboarding

import android.Manifest
import android.app.Activity
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.ui.binding.DualButtonLayoutBinding
import app.ui.binding.GuidelineOverlayBinding
import app.ui.binding.PlayerOverlayBinding
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.home.nextStarted
import com.sylemex.shadow.home.onTv
import com.sylemex.shadow.home.service
import com.sylemex.shadow.onboarding.device.DeviceActivity
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.AccountStandIn
import standin.server.SignInStandIn
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun servers() {
        System.setProperty("robolectric.createActivityContexts", "true")
        SignInStandIn.start()
        AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active")
    }

    @After
    fun stop() = stopKoin()

    private fun welcome(): Pair<Activity, GuidelineOverlayBinding> {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        service<OAuthService>().status().await { it is OAuthStatus.Disconnected }
        return activity to GuidelineOverlayBinding.bind(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheDeviceScreenShowsTheCodeAnExpiredCodeItsErrorAndTheApprovalOpensInputDetection() {
        onTv()
        val (activity, binding) = welcome()
        binding.actionButton.performClick()
        val device = Robolectric.buildActivity(DeviceActivity::class.java, activity.nextStarted()).setup().get()
        val screen = PlayerOverlayBinding.bind(device.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        val pending = service<OAuthService>().status().await { it is OAuthStatus.Pending } as OAuthStatus.Pending
        waitFor { screen.codeText.text.toString() == pending.code }
        assertEquals(pending.validationUri, screen.verificationUriText.text.toString())
        assertNotNull(screen.qrCodeImage.drawable)

        SignInStandIn.expire(pending.code)
        waitFor { screen.errorLayout.visibility == View.VISIBLE }
        assertEquals(device.getString(R.string.device_auth_error_expired), screen.errorMessage.text.toString())

        screen.generateCodeButton.performClick()
        val next = service<OAuthService>().status().await { it is OAuthStatus.Pending && it.code != pending.code } as OAuthStatus.Pending
        URL(next.validationUriComplete).readText()
        assertEquals(InputDetectionActivity::class.java.name, device.nextStarted().component!!.className)
    }

    @Test
    @Config(qualifiers = "television")
    fun inputDetectionContinuesHomeAndAsksForBluetoothBeforeOpeningItsSettings() {
        onTv()
        val activity = Robolectric.buildActivity(InputDetectionActivity::class.java).setup().get()
        val binding = DualButtonLayoutBinding.bind(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        binding.secondToggle.performClick()
        assertEquals(HomeActivity::class.java.name, activity.nextStarted().component!!.className)

        binding.firstToggle.performClick()
        assertTrue(Manifest.permission.BLUETOOTH_CONNECT in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        binding.firstToggle.performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, activity.nextStarted().action)
    }
}
