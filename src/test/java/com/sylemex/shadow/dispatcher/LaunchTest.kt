/*
 * Launches DispatcherActivity through Robolectric and checks where it sends the user and what it
 * shows when offline. The tests use the global Koin graph that service() and signIn() read.
 * stopKoin after each test drops that graph, so the next test starts with a new one. Each launch()
 * builds a new launcher and reads the activity it starts next. The first test therefore changes
 * the sign-in and the device type between launches and checks each route.
 */
package com.sylemex.shadow.dispatcher

import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.home.context
import com.sylemex.shadow.home.nextStarted
import com.sylemex.shadow.home.onTv
import com.sylemex.shadow.home.service
import com.sylemex.shadow.home.signIn
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import net.openid.appauth.AuthState
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @After
    fun stop() = stopKoin()

    private fun launch() = Robolectric.buildActivity(DispatcherActivity::class.java).setup().get()

    @Test
    fun theLauncherSendsASignedOutUserToWelcomeAndASignedInCustomerHomeOrOnATvToInputDetection() {
        // A signed-out user goes to Welcome. After signIn the launcher goes to Home, and once onTv
        // makes the device a TV, the same user goes to InputDetection instead.
        assertEquals(WelcomeActivity::class.java.name, launch().nextStarted().component!!.className)
        signIn()
        assertEquals(HomeActivity::class.java.name, launch().nextStarted().component!!.className)
        onTv()
        assertEquals(InputDetectionActivity::class.java.name, launch().nextStarted().component!!.className)
    }

    @Test
    fun offlineTheLauncherShowsTheOfflineBannerWithItsHelpCenterLink() {
        // Both sign-in hosts drop every connection, so discovery fails.
        StandInServer.register({ MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) },
            "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
        // The sign-in service as the app starts it offline: its discovery gets no answer.
        service<AppAuthStateManager>().replace(AuthState())
        // declare puts a new OAuthService, built from two of the graph's services over the cleared
        // state manager, into the global graph, so the launcher gets one whose discovery starts
        // now.
        GlobalContext.get().declare(OAuthService(service(), service()))

        val launcher = launch()
        // The banner shows only once the launcher gives up on discovery, so the test waits until
        // the secondary text is shown.
        waitFor { launcher.findViewById<TextView>(R.id.imageTextSecondaryText)?.isShown == true }
        assertEquals(context.getString(R.string.dispatcher_offline_title), launcher.findViewById<TextView>(R.id.imageTextSecondaryText).text)
        val message = launcher.findViewById<TextView>(R.id.imageTextPrimaryText).text as Spanned
        assertEquals(context.getString(R.string.dispatcher_offline_message), message.toString())
        // single() requires the message to have exactly one link span.
        val link = message.getSpans(0, message.length, URLSpan::class.java).single()
        assertEquals(context.getString(R.string.url_help_center), link.url)
    }
}
