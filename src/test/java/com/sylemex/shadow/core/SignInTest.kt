/*
 * Tests OAuthService, built over a HydraAuthProvider and AppAuth, against SignInStandIn, which is
 * started before each test. The cases are device-code sign-in with polling and cancel, browser
 * sign-in through AppAuth's AuthorizationManagementActivity, refreshing stored tokens at start,
 * and both kinds of sign-out. Each service comes from start(), which reads the sign-in an
 * AppAuthStateManager keeps in the app's storage, so a later start() sees what an earlier service
 * saved. AppAuth answers on the main looper, so every wait goes through awaitStatus. Token
 * requests counted in StandInServer.requests show whether polling has stopped.
 */
package com.sylemex.shadow.core

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.home.installBrowser
import com.sylemex.shadow.core.api.service.oauth.HydraAuthProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.email
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.firstName
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.uuid
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.SignInStandIn
import standin.server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every service start() builds shares this instance; the tests read a fresh PreferencesService
     * to see whether sign-out or a refused refresh reset displayScaling.
     */
    private val preferences = PreferencesService(context)

    @Before
    fun startServer() = SignInStandIn.start()

    /** The service as the app builds it at start, over the stored sign-in. */
    private fun start(stateManager: AppAuthStateManager = AppAuthStateManager(context)) =
        OAuthService(HydraAuthProvider(stateManager, AuthorizationService(context)), preferences)

    /** Waits for a status [wanted] accepts; AppAuth answers on the main looper, so that runs meanwhile. */
    private fun OAuthService.awaitStatus(wanted: (OAuthStatus) -> Boolean): OAuthStatus {
        // The 20-second timeout makes the future complete with an error instead of never;
        // found.get() then throws, which fails the test.
        val found = status().filter(wanted).firstElement().timeout(20, TimeUnit.SECONDS).toFuture()
        while (!found.isDone) {
            // Idling runs the main-looper work queued so far, such as AppAuth callbacks, and the
            // short sleep gives the network threads time between idles.
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        return found.get()
    }

    /** A device-code sign-in, as on a TV; the customer approves the code on their phone. */
    private fun OAuthService.signInOnDevice(): AuthState {
        // requestDeviceAuth is called only once the service has settled on Disconnected.
        awaitStatus { it is OAuthStatus.Disconnected }
        requestDeviceAuth()
        // Reading the complete validation URI, which includes the user code, approves the code at
        // SignInStandIn; the service's polling then turns Pending into Authenticated.
        approve(awaitStatus { it is OAuthStatus.Pending } as OAuthStatus.Pending)
        return (awaitStatus { it is OAuthStatus.Authenticated } as OAuthStatus.Authenticated).authState
    }

    private fun approve(pending: OAuthStatus.Pending) = URL(pending.validationUriComplete).readText()

    /**
     * The count holds the list's own lock, the same one StandInServer.requests is synchronised on
     * here.
     */
    private fun tokenRequests() = synchronized(StandInServer.requests) {
        StandInServer.requests.count { it.path == "/oauth2/token" }
    }

    @Test
    fun startRefreshesTheStoredTokensAndSignsOutWhenTheServerRefusesThem() {
        val signedIn = start().signInOnDevice()
        // The app comes back after the access token has expired.
        fun storeExpiredTokens(refreshToken: String?) = AppAuthStateManager(context).run {
            replace(current.apply {
                update(
                    TokenResponse.Builder(lastTokenResponse!!.request).setAccessToken("expired")
                        .setAccessTokenExpirationTime(0L).setRefreshToken(refreshToken).build(),
                    null
                )
            })
        }
        // The sign-in's refresh token stays, so the next start can refresh with it.
        storeExpiredTokens(null)

        // Holding the stored state keeps the start from reading it until the statuses are watched.
        val stateManager = AppAuthStateManager(context)
        val (restarted, statuses) = synchronized(stateManager) { start(stateManager).let { it to it.status().test() } }
        val refreshed = (restarted.awaitStatus { it is OAuthStatus.Authenticated } as OAuthStatus.Authenticated).authState
        // An expired access token goes from Discovered straight to Authenticated through a
        // refresh, with no Disconnected in between.
        assertEquals(listOf("Discovering", "Discovered", "Authenticated"), statuses.values().map { it.javaClass.simpleName })
        assertNotEquals("expired", refreshed.accessToken)
        // The refresh rotates the refresh token: SignInStandIn knows the new one and no longer
        // knows the old one.
        assertTrue(SignInStandIn.knows(refreshed.refreshToken))
        assertFalse(SignInStandIn.knows(signedIn.refreshToken))

        // A non-default scaling shows whether the failed refresh below clears the preferences.
        preferences.displayScaling = 1.5f
        // The server never issued this refresh token, so the refresh at the next start is refused.
        storeExpiredTokens("never-issued")
        // A refused refresh ends in a Disconnected with no throwable, and the stored sign-in is
        // dropped.
        assertEquals(OAuthStatus.Disconnected(), start().awaitStatus { it is OAuthStatus.Disconnected })
        assertEquals(PreferencesService.DEFAULT_SCALING, PreferencesService(context).displayScaling)
        assertFalse(AppAuthStateManager(context).current.isAuthorized)
    }

    @Test
    fun browserSignInExchangesTheCodeTheBrowserBringsBackAndACancelledBrowserDisconnects() {
        // Runs before start(), because AppAuth chooses its browser when the service is built.
        installBrowser()
        val service = start()
        service.awaitStatus { it is OAuthStatus.Disconnected }

        service.requestAuth()
        val cancelled = service.awaitStatus { it is OAuthStatus.PendingBrowser } as OAuthStatus.PendingBrowser
        // onResult returns false for a request code this status doesn't own and leaves the result
        // alone; only its own requestCode is consumed.
        assertFalse(cancelled.onResult(911, Activity.RESULT_CANCELED, null))
        // A cancelled browser becomes AppAuth's USER_CANCELED_AUTH_FLOW as the throwable of the
        // next Disconnected.
        assertTrue(cancelled.onResult(cancelled.requestCode, Activity.RESULT_CANCELED, null))
        assertEquals(
            OAuthStatus.Disconnected(AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW),
            service.awaitStatus { it is OAuthStatus.Disconnected && it.throwable != null }
        )

        service.requestAuth()
        val pending = service.awaitStatus { it is OAuthStatus.PendingBrowser } as OAuthStatus.PendingBrowser
        // AppAuth's activity opens the page in the browser; the signed-in customer is sent back.
        val activity = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, pending.intent).setup()
        // The first intent the activity starts is the authorization page, and it must go to the
        // installed browser package.
        val page = shadowOf(activity.get()).nextStartedActivity
        assertEquals("org.example.browser", page.`package`)
        // With redirects not followed, the Location header of the page's answer stays readable and
        // becomes the redirect handed back to AppAuth.
        val browser = URL(page.dataString).openConnection() as HttpURLConnection
        browser.instanceFollowRedirects = false
        val redirect = Uri.parse(browser.getHeaderField("Location"))
        // AppAuth takes the browser's answer as a new intent to its paused activity, then sets its
        // result when resumed.
        activity.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(context, redirect)).resume()
        // The activity's result code and intent go to onResult, which claims them by requestCode
        // and then exchanges the code for tokens.
        assertTrue(pending.onResult(pending.requestCode, shadowOf(activity.get()).resultCode, shadowOf(activity.get()).resultIntent))

        val authState = (service.awaitStatus { it is OAuthStatus.Authenticated } as OAuthStatus.Authenticated).authState
        assertEquals(SignInStandIn.EMAIL, authState.email())
        assertEquals(SignInStandIn.GIVEN_NAME, authState.firstName())
        assertEquals(SignInStandIn.SUBJECT, authState.uuid())
        // A new AppAuthStateManager reads from storage, so this checks that the tokens were saved.
        assertTrue(AppAuthStateManager(context).current.isAuthorized)
    }

    @Test
    fun deviceCodeSignInPollsUntilTheCodeIsApprovedAndStopsWhenCancelled() {
        val service = start()
        service.awaitStatus { it is OAuthStatus.Disconnected }

        service.requestDeviceAuth()
        val expired = service.awaitStatus { it is OAuthStatus.Pending } as OAuthStatus.Pending
        // Cancelling a Pending device request ends in Disconnected with
        // PROGRAM_CANCELED_AUTH_FLOW.
        service.cancelDeviceAuth()
        val cancelled = service.awaitStatus { it is OAuthStatus.Disconnected } as OAuthStatus.Disconnected
        assertEquals(AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW, cancelled.throwable)
        val polls = tokenRequests()
        // Approving the cancelled code must cause no more polling: the token-request count stays
        // the same over the next 1.5 s.
        approve(expired)
        Thread.sleep(1500)
        assertEquals(polls, tokenRequests())

        service.requestDeviceAuth()
        val pending = service.awaitStatus { it is OAuthStatus.Pending } as OAuthStatus.Pending
        // A new request gets a new user code rather than reusing the cancelled one.
        assertNotEquals(expired.code, pending.code)
        assertEquals("https://hydra.eu.vendor.example/oauth2/device/verify", pending.validationUri)
        // The complete URI is the validation URI with the code as its user_code query parameter.
        assertEquals(pending.validationUri + "?user_code=" + pending.code, pending.validationUriComplete)
        assertTrue(pending.expirationDate.time > System.currentTimeMillis())
        // Without approval, polling leaves the status Pending.
        Thread.sleep(1500)
        assertTrue(service.currentStatus() is OAuthStatus.Pending)
        approve(pending)
        val authState = (service.awaitStatus { it is OAuthStatus.Authenticated } as OAuthStatus.Authenticated).authState
        assertEquals(SignInStandIn.EMAIL, authState.email())
        assertEquals(SignInStandIn.SUBJECT, authState.uuid())
    }

    @Test
    fun signOutRevokesTheTokenClearsThePreferencesAndDisconnects() {
        installBrowser()
        val service = start()
        val onDevice = service.signInOnDevice()
        preferences.displayScaling = 1.5f
        // doDeviceLogout revokes the refresh token at the server, resets the preferences and
        // disconnects, with no browser step.
        service.doDeviceLogout()
        assertEquals(OAuthStatus.Disconnected(), service.awaitStatus { it is OAuthStatus.Disconnected })
        assertFalse(SignInStandIn.knows(onDevice.refreshToken))
        assertEquals(PreferencesService.DEFAULT_SCALING, PreferencesService(context).displayScaling)

        val withBrowser = service.signInOnDevice()
        preferences.displayScaling = 1.5f
        // doLogout also revokes the token at once, then waits for a browser logout; only onResult
        // with its own requestCode finishes the disconnect.
        service.doLogout()
        val logout = service.awaitStatus { it is OAuthStatus.PendingBrowserLogout } as OAuthStatus.PendingBrowserLogout
        assertFalse(SignInStandIn.knows(withBrowser.refreshToken))
        assertTrue(logout.onResult(logout.requestCode, Activity.RESULT_OK, null))
        service.awaitStatus { it is OAuthStatus.Disconnected }
        assertEquals(PreferencesService.DEFAULT_SCALING, PreferencesService(context).displayScaling)
        // Storage is cleared as well, so a later start finds no sign-in.
        assertFalse(AppAuthStateManager(context).current.isAuthorized)
    }
}
