/*
 * Checks that DeviceViewModel counts down the last minute of a device code and then cancels the
 * sign-in flow. The computation scheduler is replaced by a TestScheduler, so the test moves time
 * by hand. The main looper is idled to deliver LiveData posts. Each instance builds a fresh
 * services graph, and close() shuts it and resets RxJavaPlugins.
 */
package com.sylemex.shadow.onboarding.device

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.servicesGraph
import com.sylemex.shadow.core.waitFor
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import net.openid.appauth.AuthorizationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeviceViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Stops any graph left by an earlier test first, since only one global Koin can be running.
     */
    private val koin = run { stopKoin(); servicesGraph(app) }

    @After
    fun close() {
        koin.close()
        RxJavaPlugins.reset()
    }

    @Test
    fun aDeviceCodeCountsDownItsLastMinuteAndIsThenCancelled() {
        val clock = TestScheduler()
        // Must be in place before the view model starts its timers, or they would run on the real
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val service = koin.get<OAuthService>()
        service.status().await { it is OAuthStatus.Disconnected }
        val viewModel = DeviceViewModel(app, service)

        viewModel.requestDeviceCode()
        waitFor { viewModel.verificationCodeLiveData.value != null }
        Thread.sleep(300) // the countdown is set up right after the code is posted
        // The stand-in's code lasts ten minutes.
        clock.advanceTimeBy(530, TimeUnit.SECONDS)
        Thread.sleep(300)
        // Delivers any queued LiveData posts, so the null check sees the latest value.
        shadowOf(getMainLooper()).idle()
        assertNull(viewModel.timeoutLiveData.value)
        // 530 + 70 = 600 s: the code runs out and the countdown reaches 0.
        clock.advanceTimeBy(70, TimeUnit.SECONDS)

        waitFor { viewModel.timeoutLiveData.value == 0L }
        // The view model cancels the flow, so the status falls back to Disconnected with
        // PROGRAM_CANCELED_AUTH_FLOW as its error.
        val cancelled = service.status().await { it is OAuthStatus.Disconnected && it.throwable != null }
        assertEquals(AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW, (cancelled as OAuthStatus.Disconnected).throwable)
    }
}
