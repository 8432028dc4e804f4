/*
 * Checks that the display settings view models store a confirmed choice in preferences and send it
 * to the renderer. It drives them as their screens would and reads back the calls recorded by
 * NativeClientStandIn. Each test runs against a fresh Koin that holds only the common services, a
 * renderer client and one window bound on the primary display. startSession clears the recorded
 * calls, so each test sees only its own. The expected strings hold the window, width, height,
 * frame rate and scale, as in sendResolution(0,1920,1080,30.0,1.0).
 */
package app.display

import android.app.Application
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.test.core.app.ApplicationProvider
import app.remote.input.RendererCallbackAdapter
import app.renderer.MultiWindowManager
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.core.display.InternalDisplay.PRIMARY
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.modules.CommonServicesModule
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ShadowError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import standin.nativeclient.NativeClientStandIn
import testing.idleUntil
import ui.item.DialogRequest
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.RadioButtonItem

/**
 * The qualifiers give a 2560 by 1600 dp landscape screen at mdpi, one pixel per dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2560dp-h1600dp-land-mdpi")
class DisplaySettingsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The view models and the assertions share this preferences object, so a stored choice can be
     * read back here.
     */
    private val preferences = PreferencesService(app)
    /**
     * This Analytics has no trackers.
     */
    private val analytics = Analytics(emptyArray())
    private lateinit var renderer: RendererService
    private lateinit var displays: InternalDisplayManager
    private lateinit var windows: MultiWindowManager

    @Before
    fun startSession() {
        // The default display offers two modes, 2560x1600 and 1280x800, both at 60 fps.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, Display.Mode(2560, 1600, 60f), Display.Mode(1280, 800, 60f))
        stopKoin() // the app's own graph
        // Only the common services module is loaded, and the RendererService is taken from it.
        renderer = startKoin { androidContext(app); modules(CommonServicesModule.modules) }.koin.get()
        // Creates the renderer's client from the DUMMY config before any view model is built.
        renderer.createClient(ClientConfigProvider.DUMMY)
        displays = InternalDisplayManager(app, app.getSystemService(DisplayManager::class.java), preferences)
        // The streaming screen's window on the phone's display.
        windows = MultiWindowManager(app).apply {
            // Window 0 is bound to the primary display; it is the first number in every expected
            // sendResolution call, and errors that would finish it are ignored.
            bindWindow(0, object : RendererCallbackAdapter() {
                override val display = PRIMARY
                override fun finishFromError(error: ShadowError?) = Unit
            })
        }
        // Runs pending work once, so the calls made during setup are recorded before the list is
        // cleared.
        idleUntil { true }
        // Cleared so each test's assertions only see calls that test made.
        NativeClientStandIn.sent.clear()
    }

    @After
    fun stop() = stopKoin()

    /**
     * Opens the list, checks the choices it offers (the last one marked recommended when
     * [recommended] is set), confirms [choice] and answers what the renderer was sent.
     */
    private fun confirm(viewModel: BaseDisplayViewModel, offered: List<String>, recommended: Boolean, choice: String): String {
        // clearAppData leads to the list appearing in customerEmail, which the next line waits
        // for.
        viewModel.clearAppData()
        idleUntil { viewModel.customerEmail.value != null }
        val choices = viewModel.customerEmail.value!!.filterIsInstance<RadioButtonItem>()
        assertEquals(offered, choices.map { it.title })
        // For four offered items with recommended set, the expected descriptions are "", "", ""
        // and "Recommended".
        if (recommended) assertEquals(offered.map { if (it == offered.last()) "Recommended" else "" }, choices.map { it.description })

        // Clicking a choice posts a request to emailData. The cast below fails the test if that
        // request is not a ClickAction, and running its onAction leads to the renderer call
        // awaited after it.
        choices.first { it.title == choice }.action()
        idleUntil { viewModel.emailData.value != null }
        (viewModel.emailData.value!!.getContentIfNotHandled() as DialogRequest.ClickAction).onAction()
        // The window manager's own start-up calls may reach the client too; only resolutions count.
        val resolutions = { NativeClientStandIn.sent.filter { it.startsWith("sendResolution") } }
        idleUntil { resolutions().isNotEmpty() }
        // single fails the test if the choice produced no resolution call or more than one.
        return resolutions().single()
    }

    @Test
    fun aConfirmedResolutionIsStoredAndSentToTheRenderer() {
        val viewModel = DisplayResolutionViewModel(app, PRIMARY, preferences, displays, windows, renderer, analytics)

        // The largest of the four resolutions is marked recommended; choosing 1920 x 1080 sends
        // that size with 30 fps and scale 1.
        val sent = confirm(viewModel, listOf("1280 x 720", "1920 x 1080", "2560 x 1440", "2560 x 1600"), true, "1920 x 1080")

        // The size is stored as WIDTHxHEIGHT, without the spaces of the list title.
        assertEquals("1920x1080", preferences.displayResolution)
        assertEquals("sendResolution(0,1920,1080,30.0,1.0)", sent)
    }

    @Test
    fun aConfirmedFrameRateIsStoredAndSentToTheRenderer() {
        val viewModel = DisplayFrameRateViewModel(app, PRIMARY, preferences, displays, windows, renderer, analytics)

        // Only the frame rate field changes: 60.0 is sent with a 1280 by 720 size and scale 1.
        val sent = confirm(viewModel, listOf("30 fps", "60 fps"), true, "60 fps")

        assertEquals(60f, preferences.displayFrameRate)
        assertEquals("sendResolution(0,1280,720,60.0,1.0)", sent)
    }

    @Test
    fun aConfirmedScalingIsStoredAndSentToTheRenderer() {
        val viewModel = DisplayScalingViewModel(app, PRIMARY, preferences, displays, windows, renderer, analytics)

        // No scaling entry is marked recommended, so descriptions are not checked.
        val sent = confirm(viewModel, listOf("100 %", "125 %", "150 %", "175 %"), false, "125 %")

        assertEquals(1.25f, preferences.displayScaling)
        // A scale of 1.25 is sent with 1280 by 720 at 30 fps.
        assertEquals("sendResolution(0,1280,720,30.0,1.25)", sent)
    }

    @Test
    fun theLowBandwidthSwitchStoresItAndAsksForH265OrH264() {
        // A fixed version name and code for the view model's configuration.
        val configuration = object : ApplicationConfiguration() {
            override val versionName = "4.2.0"
            override val versionCode = 420
        }
        val viewModel = SettingsVideoViewModel(app, configuration, preferences, displays, renderer, analytics)
        viewModel.clearAppData()
        idleUntil { viewModel.customerEmail.value != null }
        // The item is found by its title; the cast fails if that item is not a checkbox.
        val lowBandwidth = viewModel.customerEmail.value!!.first { it.title == "Low bandwidth mode" } as CheckBoxItem

        // Switching on and then off should send one codec request for each change, H265 for on and
        // then H264 for off, in that order.
        lowBandwidth.action(true)
        assertTrue(preferences.streamingLowBandwidthModeEnabled)
        lowBandwidth.action(false)

        assertEquals(false, preferences.streamingLowBandwidthModeEnabled)
        assertEquals(listOf("setVideoCodec(H265)", "setVideoCodec(H264)"), NativeClientStandIn.sent.filter { it.startsWith("setVideoCodec") })
    }
}
