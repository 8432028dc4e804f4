package com.sylemex.shadow.core

import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.ShadowService.AuthStatus
import com.sylemex.shadow.core.api.service.shadow.ShadowService.VmStatus
import com.sylemex.shadow.core.models.VmInfo
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ShadowError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.AccountStandIn
import standin.server.AccountStandIn.Account
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class ShadowServiceTest {

    /**
     * Property initialisers run in order, so this graph exists before authService and
     * shadowService read from it below.
     */
    private val koin = servicesGraph(ApplicationProvider.getApplicationContext())

    @After
    fun close() = koin.close()
    private val authService = koin.get<OAuthService>()
    private val shadowService = koin.get<ShadowService>()

    @Test
    fun signsInToTheCustomersDatacenterThenStartsAndStopsTheVm() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active")
        authService.signInOnDevice()

        // authStatus can emit other states first, so await skips them until the Authenticated one,
        // which carries the GAP info from DirectoryStandIn.
        val signedIn = shadowService.authStatus.await { it is AuthStatus.Authenticated } as AuthStatus.Authenticated
        assertEquals(DirectoryStandIn.GAP_URL, signedIn.gapInfo.gapUrl)
        assertEquals("EU example.com", signedIn.gapInfo.name)

        shadowService.start(VmSessionType.PRIMARY)
        val started = shadowService.vmStatus.await { it is VmStatus.Started } as VmStatus.Started
        // The VM is tied to this authentication: its VmInfo holds the very token the sign-in
        // produced.
        assertEquals(VmInfo("fd00::8:1", 8000, VmSessionType.PRIMARY, signedIn.token!!, false), started.vmInfo)

        // A restart stops the VM, then starts it again for the same session.
        val statuses = shadowService.vmStatus.skip(1).test()
        // skip(1) drops the Started status the subscription receives at once, so the recording
        // starts with the restart's own transitions.
        shadowService.shutdownVM(true)
        // Waiting on the last value rather than a count lets the assertion below catch extra or
        // missing transitions.
        waitFor { statuses.values().lastOrNull() is VmStatus.Started }
        assertEquals(listOf(VmStatus.Stopping::class, VmStatus.Stopped::class, VmStatus.Starting::class, VmStatus.Started::class),
            statuses.values().map { it::class })

        // With false there is no restart, and a clean stop ends in Stopped with a null error.
        shadowService.shutdownVM(false)
        assertNull((shadowService.vmStatus.await { it is VmStatus.Stopped } as VmStatus.Stopped).error)
    }

    @Test
    fun aQueuedStartReportsTheWaitThenStarts() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active")
        // Queues this email once at GAP, so the start passes through InQueue before it reaches
        // Started.
        GapStandIn.queued[SignInStandIn.EMAIL] = 1
        authService.signInOnDevice()

        shadowService.start(VmSessionType.REMOTE_CONTROL)
        assertEquals(60_000L, (shadowService.vmStatus.await { it is VmStatus.InQueue } as VmStatus.InQueue).queueTimeMillis)
        val started = shadowService.vmStatus.await { it is VmStatus.Started } as VmStatus.Started
        assertEquals(VmSessionType.REMOTE_CONTROL, started.vmInfo.sessionType)
    }

    @Test
    fun theIPv4FallbackTakesGapToTheDatacentersIPv4Address() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active")
        // Set once signed in: a start without a stored sign-in clears the preferences.
        authService.signInOnDevice()
        shadowService.forceIPv4Fallback = true

        shadowService.start(VmSessionType.PRIMARY)
        val started = shadowService.vmStatus.await { it is VmStatus.Started } as VmStatus.Started
        assertEquals("10.8.0.1", started.vmInfo.ip)
        assertTrue(started.vmInfo.isIPv4Fallback)
        // The fallback is also written to PreferencesService, so it outlives this service
        // instance.
        assertTrue(koin.get<PreferencesService>().gapFallbackIpv4)
    }

    @Test
    fun aRefusedGapSignInIsTheAccountsErrorAndStopsAStart() {
        // A cancelled account still completes the OAuth sign-in, which signInOnDevice waits for;
        // the refusal comes afterwards from GAP.
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("cancelled")
        authService.signInOnDevice()

        // Disconnected is also a state before GAP answers, so the filter waits for one that
        // carries an error.
        val refused = shadowService.authStatus.await { it is AuthStatus.Disconnected && it.error != null }
        assertEquals(ShadowError.AUTH_TERMINATED, (refused as AuthStatus.Disconnected).error)

        // A start after the refusal reaches no VM: it ends as Stopped with the same error.
        shadowService.start(VmSessionType.PRIMARY)
        val stopped = shadowService.vmStatus.await { it is VmStatus.Stopped && it.error != null }
        assertEquals(ShadowError.AUTH_TERMINATED, (stopped as VmStatus.Stopped).error)
    }
}
