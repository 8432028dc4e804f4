/*
 * Walks the onboarding screens under Robolectric. The TV tests cover the device-code screen and
 * input detection; the phone tests cover sign-in through AppAuth and the browser. welcome builds
 * WelcomeActivity and waits for OAuth to report Disconnected before returning the screen's
 * binding. browserSignIn plays the AppAuth round trip by hand: tap, build
 * AuthorizationManagementActivity from the request, fetch the page without following redirects,
 * and deliver its Location as the response. Last, it hands the tab's result back to the screen.
 * servers() stores an active account for the sign-in email before every test.
 */
package com.sylemex.shadow.onboarding

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.ui.binding.DualButtonLayoutBinding
import app.ui.binding.GuidelineOverlayBinding
import app.ui.binding.PlayerOverlayBinding
import com.sylemex.shadow.R
import com.sylemex.shadow.ShadowApplication
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.home.context
import com.sylemex.shadow.home.installBrowser
import com.sylemex.shadow.home.nextStarted
import com.sylemex.shadow.home.onTv
import com.sylemex.shadow.home.service
import com.sylemex.shadow.onboarding.device.DeviceActivity
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import net.openid.appauth.AuthorizationManagementActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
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
import org.robolectric.shadows.ShadowToast
import standin.server.AccountStandIn
import standin.server.SignInStandIn
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun servers() {
        System.setProperty("robolectric.createActivityContexts", "true")
        // With an active account, a completed sign-in is expected to land on HomeActivity.
        AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active")
    }

    @After
    fun stop() {
        stopKoin()
        System.clearProperty("robolectric.createActivityContexts")
    }

    private fun welcome(): Pair<Activity, GuidelineOverlayBinding> {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Waits for Disconnected, so the screen has settled before the test taps anything.
        service<OAuthService>().status().await { it is OAuthStatus.Disconnected }
        // The layout root is the first child of android.R.id.content.
        return activity to GuidelineOverlayBinding.bind(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
    }

    @Test
    @Config(qualifiers = "television")
    fun onATvTheDeviceScreenShowsTheCodeAnExpiredCodeItsErrorAndTheApprovalOpensInputDetection() {
        onTv()
        val (activity, binding) = welcome()
        binding.actionButton.performClick()
        // Builds the device screen from the intent the welcome button started.
        val device = Robolectric.buildActivity(DeviceActivity::class.java, activity.nextStarted()).setup().get()
        val screen = PlayerOverlayBinding.bind(device.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        // The Pending status carries the code and URIs the screen must show.
        val pending = service<OAuthService>().status().await { it is OAuthStatus.Pending } as OAuthStatus.Pending
        waitFor { screen.codeText.text.toString() == pending.code }
        assertEquals(pending.validationUri, screen.verificationUriText.text.toString())
        assertNotNull(screen.qrCodeImage.drawable)

        // Expiring the code on the server side should make the screen show its expired error.
        SignInStandIn.expire(pending.code)
        waitFor { screen.errorLayout.visibility == View.VISIBLE }
        assertEquals(device.getString(R.string.device_auth_error_expired), screen.errorMessage.text.toString())

        screen.generateCodeButton.performClick()
        // Waits for a Pending with a new code. The old status would match a plain Pending check
        // too early.
        val next = service<OAuthService>().status().await { it is OAuthStatus.Pending && it.code != pending.code } as OAuthStatus.Pending
        // Reading the complete validation URI approves the code, after which the device screen
        // starts input detection.
        URL(next.validationUriComplete).readText()
        assertEquals(InputDetectionActivity::class.java.name, device.nextStarted().component!!.className)
    }

    @Test
    @Config(qualifiers = "television")
    fun inputDetectionContinuesHomeAndAsksForBluetoothBeforeOpeningItsSettings() {
        onTv()
        val activity = Robolectric.buildActivity(InputDetectionActivity::class.java).setup().get()
        val binding = DualButtonLayoutBinding.bind(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        // The second toggle skips straight to home.
        binding.secondToggle.performClick()
        assertEquals(HomeActivity::class.java.name, activity.nextStarted().component!!.className)

        // The first click only asks for BLUETOOTH_CONNECT. After the grant, the same click opens
        // the Bluetooth settings.
        binding.firstToggle.performClick()
        assertTrue(Manifest.permission.BLUETOOTH_CONNECT in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        binding.firstToggle.performClick()
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, activity.nextStarted().action)
    }

    /** The welcome screen of a phone, whose browser AppAuth picks as the app starts. */
    private fun phoneWelcome(): Pair<Activity, GuidelineOverlayBinding> {
        installBrowser()
        (context as ShadowApplication).onCreate()
        return welcome()
    }

    /**
     * Taps sign-in: AppAuth's activity opens the page in the browser, which sends the signed-in
     * customer back with a code, or is closed; then [beforeResult], and AppAuth's result goes back
     * to the screen.
     */
    private fun Activity.browserSignIn(button: View, closed: Boolean = false, beforeResult: () -> Unit = {}) {
        button.performClick()
        // The request AppAuth started. Its result must later be delivered for this same intent.
        val request = nextStarted()
        val tab = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request).setup()
        // The tab starts a browser intent whose data is the sign-in page URL.
        val page = URL(tab.get().nextStarted().dataString).openConnection() as HttpURLConnection
        // Without following redirects, the Location header keeps the redirect URI that carries the
        // code.
        page.instanceFollowRedirects = false
        // Pause and resume stand for leaving to the browser and coming back. With closed, no
        // response intent arrives, and AppAuth takes the resume as the page being closed.
        tab.pause()
        if (!closed) tab.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(this, Uri.parse(page.getHeaderField("Location"))))
        tab.resume()
        // Runs before the result reaches the screen, so it can change the servers before the
        // tokens are fetched.
        beforeResult()
        shadowOf(this).receiveResult(request, shadowOf(tab.get()).resultCode, shadowOf(tab.get()).resultIntent)
    }

    @Test
    fun onAPhoneTheRegisterLinkOpensItsPageAndSignInThroughTheBrowserOpensHome() {
        val (activity, binding) = phoneWelcome()
        binding.dividerView.performClick()
        // The register link starts a view intent for its page.
        assertEquals("https://www.company.example/", activity.nextStarted().dataString)

        activity.browserSignIn(binding.actionButton)
        assertEquals(HomeActivity::class.java.name, activity.nextStarted().component!!.className)
    }

    @Test
    fun aClosedSignInPageShowsNoErrorAndASignInCutOffBeforeItsTokensShowsTheInterruptedToast() {
        val (activity, binding) = phoneWelcome()
        // A closed page leaves OAuth Disconnected, which the next line waits for before signing in
        // again.
        activity.browserSignIn(binding.actionButton, closed = true)
        service<OAuthService>().status().await { it is OAuthStatus.Disconnected }

        activity.browserSignIn(binding.actionButton) {
            // Both hosts drop the connection after reading the request, so the sign-in fails
            // before it gets tokens.
            StandInServer.register({ MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) },
                "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
        }
        waitFor { ShadowToast.shownToastCount() > 0 }
        // The closed page showed none: the one toast is the cut-off sign-in's.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.login_error_canceled), ShadowToast.getTextOfLatestToast())
    }
}
