/*
 * Checks that MetricsTracker posts only after sign-in. A Home screen logged while signed out sends
 * nothing. After sign-in, a Start action and a Home screen give one post each. The tracker is
 * built by hand from graph services, and LogStandIn collects what reaches the server as pairs of
 * customer email and metrics map.
 */
package com.sylemex.shadow.core

import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.MetricsTracker
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.shadow.MetricsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.AccountStandIn
import standin.server.AccountStandIn.Account
import standin.server.LogStandIn
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class MetricsTrackerTest {

    private val koin = servicesGraph(ApplicationProvider.getApplicationContext())

    @After
    fun close() = koin.close()

    @Test
    fun postsLoggedActionsAndTheHeartbeatOnlyWhileSignedIn() {
        val authService = koin.get<OAuthService>()
        val metricsService = koin.get<MetricsService>()
        val tracker = MetricsTracker(ApplicationProvider.getApplicationContext(), metricsService, koin.get(), koin.get(), koin.get(), authService)
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active")
        // Cleared before anything is logged, so the size check below counts only this test's
        // posts.
        synchronized(LogStandIn.received) { LogStandIn.received.clear() }
        // Signed out, Home starts no heartbeat, so the one after sign-in is not held back.
        tracker.log(Analytics.ScreenTag.HOME)

        authService.signInOnDevice()
        waitFor { metricsService.currentStatus is MetricsService.Status.Authenticated }
        tracker.log(Analytics.Home.Start())
        tracker.log(Analytics.ScreenTag.HOME)

        // The two posts may arrive in either order, so their statuses are compared as a set.
        waitFor { synchronized(LogStandIn.received) { LogStandIn.received.size >= 2 } }
        val sent = synchronized(LogStandIn.received) { LogStandIn.received.toList() }
        assertEquals(setOf("START_BUTTON_CLICKED", "HEARTBEAT"), sent.map { (it.second["values"] as Map<*, *>)["status"] }.toSet())
        // Every post names the signed-in email as customer, is named launcher.status, and carries
        // the ID token's subject as user-uuid.
        sent.forEach { (customer, metrics) ->
            assertEquals(SignInStandIn.EMAIL, customer)
            assertEquals("launcher.status", metrics["name"])
            assertEquals(SignInStandIn.SUBJECT, (metrics["metadata"] as Map<*, *>)["user-uuid"])
        }
    }
}
