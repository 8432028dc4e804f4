/*
 * Exercises the renderer side of a streaming session: RendererViewModel, RendererService and
 * MultiWindowManager on the streaming Koin graph, with NativeClientStandIn in place of the native
 * client. Native callbacks are simulated through RendererServiceShadowCallbackProxy. Each result
 * is read after the main looper idles, because the view model's LiveData values are posted there.
 * window() builds a bare view model on the primary display and starts it, while openSession goes
 * through a full session start. After each test, stopKoin and RxJavaPlugins.reset drop the graph
 * and any scheduler handler the test installed.
 */
package app.renderer

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import app.Screen
import app.install.InstallState
import app.install.ServerEnvironment
import app.openSession
import app.remote.input.RendererCallbackAdapter
import app.startStreamingGraph
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.ShadowClientInstallerStatus
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererServiceShadowCallbackProxy
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererServiceShadowControlInterfaceDelegateProxy
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.utils.ShadowError
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import standin.nativeclient.NativeClientStandIn
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class StreamingSessionTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = startStreamingGraph(app)
    private val rendererService = koin.get<RendererService>()
    /** The client's callbacks, as the native library calls them. */
    private val client = RendererServiceShadowCallbackProxy(rendererService)

    @After
    fun stop() {
        stopKoin()
        RxJavaPlugins.reset()
    }

    private fun window() = RendererViewModel(false, 0, InternalDisplay.PRIMARY, DisplayMode.DEFAULT, app).apply {
        attachView(Screen(app))
        start()
    }

    /**
     * Idles the main looper before reading, so values posted from callbacks are visible.
     */
    private fun <T> settled(value: () -> T): T {
        shadowOf(getMainLooper()).idle()
        return value()
    }

    @Test
    fun theDefaultWindowStartsTheVmAndShowsVideoOnceTheClientHasIt() {
        val viewModel = koin.openSession(app, Screen(app))

        // The client was started for the VM GAP started, and its video ended the loading.
        assertEquals("fd00::8:1", NativeClientStandIn.config.ip)
        assertTrue(rendererService.isClientRunning)
        // Once video arrived, the status text is cleared and the top notification announces
        // trackpad mode, the mode a first session is in.
        assertNull(viewModel.statusText.value)
        assertEquals(app.getString(com.sylemex.shadow.R.string.player_notification_trackpad_mode_enabled), viewModel.topNotification.value?.title)
    }

    @Test
    fun noVideoWithinNinetySecondsOfTheLastConnectionStatusEndsTheWindowWithTheTimeout() {
        val clock = TestScheduler()
        // Computation-scheduler timers now run on this TestScheduler, so time moves only with
        // advanceTimeBy; the handler is set before window() builds the view model.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val viewModel = window()

        client.onConnectingToShadow(0)
        assertEquals(app.getString(com.sylemex.shadow.R.string.status_connecting_to_shadow), settled { viewModel.statusText.value })
        clock.advanceTimeBy(60, SECONDS)
        // A new status restarts the wait: 60 s have passed since connecting, and the ninety
        // seconds count again from here.
        client.onWaitingForVideo(0)
        clock.advanceTimeBy(60, SECONDS)
        // Video of another window does not end this one's wait.
        client.onVideoAvailable(1, true)
        // 89 s since the last status (60 + 29), so there is still no error.
        clock.advanceTimeBy(29, SECONDS)
        assertNull(settled { viewModel.errorEvents.value })

        // One more second reaches 90 s and posts LAUNCHER_CLIENT_TIMEOUT.
        clock.advanceTimeBy(1, SECONDS)
        assertEquals(ShadowError.LAUNCHER_CLIENT_TIMEOUT, settled { viewModel.errorEvents.value })
    }

    @Test
    fun updaterEventsBecomeTheStatesTheUpdateDialogShows() {
        val viewModel = window()

        // Each updater callback replaces rebootEvent: an emergency gives Idle, an offer for the
        // same environment gives Finished, and one for a different environment gives
        // EnvironmentSwitch.
        client.onUpdateEmergency()
        assertEquals(InstallState.Idle, settled { viewModel.rebootEvent.value })
        client.onUpdateAvailable("prod", "prod")
        assertEquals(InstallState.Finished, settled { viewModel.rebootEvent.value })
        client.onUpdateAvailable("prod", "insider")
        assertEquals(InstallState.EnvironmentSwitch(ServerEnvironment.Prod, ServerEnvironment.Insider), settled { viewModel.rebootEvent.value })
        // The version argument 2.1 does not appear in the Progress state; the other values pass
        // through in order.
        client.onUpdateStatus(ShadowClientInstallerStatus.STARTING_INSTALL, "ShadowNvidia", "2.1", 2, 5, 30, 100)
        assertEquals(
            InstallState.Progress(ShadowClientInstallerStatus.STARTING_INSTALL, "ShadowNvidia", 2, 5, 30, 100),
            settled { viewModel.rebootEvent.value }
        )
        client.onUpdateDiskFull(512)
        assertEquals(InstallState.DiskFull(512), settled { viewModel.rebootEvent.value })

        // Once the update is accepted it is under way, and a new offer is not shown over it.
        viewModel.acceptReboot()
        // After acceptReboot the state reads Failed, and a later offer leaves it that way.
        assertEquals(InstallState.Failed, settled { viewModel.rebootEvent.value })
        client.onUpdateAvailable("prod", "insider")
        assertEquals(InstallState.Failed, settled { viewModel.rebootEvent.value })
        // Streaming becoming reachable clears the event to null.
        client.onStreamingReachable()
        assertNull(settled { viewModel.rebootEvent.value })
    }

    @Test
    fun theDefaultWindowRegistersFirstAndAloneAndItsEndStopsTheClient() {
        val manager = koin.get<MultiWindowManager>()
        val ended = mutableListOf<String>()
        // A minimal window on the primary display that records its name when the manager ends it
        // through finishFromError.
        fun window(name: String) = object : RendererCallbackAdapter() {
            override val display = InternalDisplay.PRIMARY
            override fun finishFromError(error: ShadowError?) {
                ended += name
            }
        }

        // Before any session, a window with index 1 is refused.
        assertFalse(manager.registerWindow(false, 1, window("early second")))
        val viewModel = koin.openSession(app, Screen(app))
        // With the session's default window registered, another index-0 window is refused too;
        // both refused windows were ended, in order.
        assertFalse(manager.registerWindow(false, 0, window("second default")))
        assertEquals(listOf("early second", "second default"), ended)
        assertTrue(rendererService.isClientRunning)

        // A window the client asks for on a plugged-in screen, stopped before it binds, does not
        // keep the next session's default window out.
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        koin.get<PreferencesService>().externalDisplayMode = ExternalDisplayMode.DUAL_SCREEN
        val controls = RendererServiceShadowControlInterfaceDelegateProxy(rendererService)
        // The first request's result is not checked; the second returns 1.
        controls.addWindowWithFrame(null)
        assertEquals(1.toShort(), controls.addWindowWithFrame(null))

        // Unregistering the default window stops the client and its playback and lets the next
        // default window register.
        manager.unregisterWindow(viewModel)
        assertFalse(rendererService.isClientRunning)
        assertFalse(NativeClientStandIn.playing)
        assertTrue(manager.registerWindow(false, 0, window("next default")))
    }
}
