package app.speedtest

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.speedtest.dialogs.SpeedTestCompleted
import app.speedtest.dialogs.SpeedTestIdle
import app.speedtest.dialogs.SpeedTestProgress
import app.speedtest.dialogs.SpeedTestViewModel
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.servicesGraph
import com.sylemex.shadow.core.signInOnDevice
import com.sylemex.shadow.core.waitFor
import fr.bmartel.speedtest.SpeedTestSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.AccountStandIn
import standin.server.AccountStandIn.Account
import standin.server.SignInStandIn
import standin.server.SpeedTestStandIn

@RunWith(RobolectricTestRunner::class)
class SpeedTestViewModelTest {

    /**
     * Each test instance builds its own Koin graph; closing it after the test lets the next one
     * build afresh.
     */
    private val koin = servicesGraph(ApplicationProvider.getApplicationContext<Application>())

    @After
    fun close() = koin.close()

    @Test
    fun aSpeedTestDownloadsFromTheGapsServerAndCompletesWithItsReport() {
        SpeedTestStandIn.start()
        // The account must exist before signing in, and ShadowService must reach Authenticated
        // before the view model is built.
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active")
        koin.get<OAuthService>().signInOnDevice()
        val shadowService = koin.get<ShadowService>()
        shadowService.authStatus.await { it is ShadowService.AuthStatus.Authenticated }
        val viewModel = SpeedTestViewModel(shadowService, SpeedTestSocket())

        viewModel.start()
        // Waits until the state is neither idle nor progress; if it ends in any other state than
        // completed, the cast below throws.
        waitFor { viewModel.state.value.let { it !is SpeedTestIdle && it !is SpeedTestProgress } }

        val report = (viewModel.state.value as SpeedTestCompleted).report
        assertEquals(SpeedTestStandIn.DEFAULT_SIZE, report.totalPacketSize)
    }
}
