/*
 * Checks which state DispatcherViewModel settles on for a signed-out user, a signed-in customer
 * and a sign-in discovery that gets no answer. Each test stops any global Koin, builds a fresh
 * graph with servicesGraph and makes the view model from it. It then waits in route() until the
 * state leaves IdleState.
 */
package com.sylemex.shadow.dispatcher

import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.servicesGraph
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.waitFor
import net.openid.appauth.AuthState
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.AccountStandIn
import standin.server.SignInStandIn
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class DispatcherViewModelTest {

    // The services start afresh, not from the app's own start.
    private val koin = run { stopKoin(); servicesGraph(ApplicationProvider.getApplicationContext()) }

    @After
    fun close() = koin.close()

    /** The launcher's view model, as DependencyModules builds it, asked where to go. */
    private fun dispatch() = DispatcherViewModel(koin.get(), koin.get()).apply { observeStatus() }

    /**
     * Null and IdleState both mean the view model hasn't decided yet; route waits past them and
     * returns the first other state.
     */
    private fun DispatcherViewModel.route(): DispatcherState {
        waitFor { state.value.let { it != null && it != DispatcherState.IdleState } }
        return state.value!!
    }

    @Test
    fun aSignedOutUserGoesToWelcome() {
        assertEquals(DispatcherState.WelcomeState, dispatch().route())
    }

    @Test
    fun aSignedInCustomerGoesOn() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = AccountStandIn.Account("active")
        koin.get<OAuthService>().signInOnDevice()

        assertEquals(DispatcherState.ReadyState, dispatch().route())
    }

    @Test
    fun aDiscoveryStillUnderWayAfterFiveSecondsIsReportedOffline() {
        // Every request to either sign-in host is answered by dropping the connection, so
        // discovery never gets its document.
        StandInServer.register({ MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) },
            "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
        // Not the discovery that the app's own start kept.
        koin.get<AppAuthStateManager>().replace(AuthState())
        val viewModel = dispatch()

        // Four seconds in, the state must still be IdleState; route() only later sees ErrorState.
        Thread.sleep(4_000)
        // Idling runs the main-looper work due so far, so a state posted before the four seconds
        // had passed would show here.
        shadowOf(getMainLooper()).idle()
        assertEquals(DispatcherState.IdleState, viewModel.state.value)
        assertEquals(DispatcherState.ErrorState, viewModel.route())
    }
}
