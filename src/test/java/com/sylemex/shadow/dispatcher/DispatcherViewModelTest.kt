package com.sylemex.shadow.dispatcher

import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.servicesGraph
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.waitFor
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatcherViewModelTest {

    // The services start afresh, not from the app's own start.
    private val koin = run { stopKoin(); servicesGraph(ApplicationProvider.getApplicationContext()) }

    @After
    fun close() {
        koin.close()
        RxJavaPlugins.reset()
    }

    /** The launcher's view model, as DependencyModules builds it, asked where to go. */
    private fun dispatch() = DispatcherViewModel(koin.get(), koin.get()).apply { observeStatus() }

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
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        StandInServer.register({ MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) },
            "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
        val viewModel = dispatch()
        // The view model subscribes on the io scheduler; its timer starts when that subscription runs.
        Thread.sleep(500)

        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()
        assertEquals(DispatcherState.IdleState, viewModel.state.value)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(DispatcherState.ErrorState, viewModel.route())
    }
}
