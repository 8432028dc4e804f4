/*
 * Drives the Network section on a phone and on a TV. A bandwidth preset, a streaming profile and
 * the IPv4 fallback are stored, and the first two are sent as native calls. The TV speed test
 * stores a recommendation derived from the measured rate. A speed test while signed out offers
 * Settings. The TV bandwidth screen stores the chosen rate and returns it.
 */
package settings

import android.app.Activity
import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.signIn
import com.sylemex.shadow.R
import com.sylemex.shadow.common.widget.view.CompoundText
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.settings.BandwidthActivity
import com.sylemex.shadow.settings.SettingsActivity
import com.sylemex.shadow.settings.SpeedTestActivity
import com.sylemex.shadow.settings.SpeedTestResultActivity
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.nativeclient.NativeClientStandIn
import standin.server.SpeedTestStandIn
import testing.idleUntil

/**
 * The 1200dp height keeps every row of a list laid out at once, because row and click only search
 * the RecyclerView's current child views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class NetworkSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()
    private val preferences = koin.get<PreferencesService>()

    private fun tv() = shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    /** Opens the screen the row shown as [title] leads to, from the phone's list. */
    private fun Activity.openRow(title: String): RecyclerView {
        // On a phone, a row's value view opens its choices in a SettingsNodeActivity; started
        // fails if any other activity was launched.
        findViewById<RecyclerView>(R.id.list_recycler).row(title).findViewById<View>(R.id.settings_item_group_value).performClick()
        return open(started<SettingsNodeActivity>()).findViewById(R.id.list_recycler)
    }

    @Test
    fun aBandwidthPresetAStreamingProfileAndTheIpv4FallbackAreStoredAndSent() {
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        val network = openSection("Network")

        network.openRow("Bandwidth").click("30 Mbps")
        network.openRow("Streaming profile").click("Reliability")
        network.findViewById<RecyclerView>(R.id.list_recycler).click("IPv4 fallback")

        assertEquals(30_000_000, preferences.getStreamingBandwidth())
        assertEquals(ShadowClientStreamingProfile.RELIABILITY, preferences.streamingProfile)
        // The fallback is checked both as a stored preference and as ShadowService's
        // forceIPv4Fallback.
        assertTrue(preferences.gapFallbackIpv4 && koin.get<ShadowService>().forceIPv4Fallback)
        // The rate goes out in bits per second, and the IPv4 fallback adds no recorded call.
        assertEquals(listOf("setBitrate(30000000)", "sendStreamingProfile(RELIABILITY)"), NativeClientStandIn.sent)
        val list = network.findViewById<RecyclerView>(R.id.list_recycler)
        // The rows are refreshed after the changes, so the test waits for their new values.
        eventually { list.row("Bandwidth").shows("30 Mbps") && list.row("Streaming profile").shows("Clarity") }
    }

    @Test
    fun onATvTheSpeedTestMeasuresTheLinkAndItsRecommendationIsSet() {
        tv()
        koin.signIn()
        SpeedTestStandIn.start()
        val network = openSection("Network")
        val list = network.findViewById<RecyclerView>(R.id.list_recycler)

        list.click("Speed test")
        val speedTest = open(network.started<SpeedTestActivity>())
        speedTest.findViewById<View>(R.id.setting_speed_test_validate).performClick()
        // The result screen starts only once the measurement ends, so the test idles until a start
        // is queued.
        idleUntil { shadowOf(speedTest).peekNextStartedActivity() != null }
        val result = open(speedTest.started<SpeedTestResultActivity>())
        // The measured rate, in Mbps, comes from the result's intent; it reads 0 if the extra is
        // missing.
        val measured = result.intent.getIntExtra("bandwidth", 0)
        assertEquals("$measured Mbps", result.findViewById<CompoundText>(R.id.setting_speed_test_result).rightText)
        result.findViewById<View>(R.id.setting_speed_test_result_validate).performClick()

        // The recommendation is the measured rate less a fifth of it (the fifth rounded down),
        // kept within 5 to 70 Mbps. For example, 50 gives 50 - 10 = 40, 7 gives 7 - 1 = 6, 100
        // gives 80 and is capped at 70, and 4 gives 4 - 0 = 4 and is raised to 5.
        val recommended = minOf(70, maxOf(5, measured - (measured * 0.2).toInt()))
        assertEquals(recommended * 1_000_000, preferences.getStreamingBandwidth())
        eventually { list.row("Speed test").shows("$measured Mbps") && list.row("Bandwidth").shows("$recommended Mbps") }
    }

    @Test
    fun onATvAFailedSpeedTestOffersTheSettingsOrARetry() {
        tv()
        val network = openSection("Network")
        network.findViewById<RecyclerView>(R.id.list_recycler).click("Speed test")
        val speedTest = open(network.started<SpeedTestActivity>()) as SpeedTestActivity

        // Signed out, there is no datacenter to test against.
        speedTest.findViewById<View>(R.id.setting_speed_test_validate).performClick()
        // The failure shows in a dialog fragment; the test waits until one shows Retry, then taps
        // Settings in the newest fragment.
        idleUntil { speedTest.supportFragmentManager.fragments.any { it.view?.shows("Retry") == true } }
        speedTest.supportFragmentManager.fragments.last().view!!.click("Settings")
        // Throws unless the activity started is SettingsActivity.
        speedTest.started<SettingsActivity>()
    }

    @Test
    fun onATvTheBandwidthScreenStoresTheChosenRate() {
        tv()
        val network = openSection("Network")
        val list = network.findViewById<RecyclerView>(R.id.list_recycler)

        list.click("Bandwidth")
        // On a TV, the Bandwidth row starts BandwidthActivity for a result instead of opening a
        // SettingsNodeActivity list.
        val bandwidth = open(shadowOf(network).nextStartedActivityForResult.intent)
        assertTrue(bandwidth is BandwidthActivity)
        // One D-pad right press comes before validating, and the test expects 26 Mbps afterwards.
        bandwidth.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        bandwidth.findViewById<View>(R.id.bandwidth_button_validate).performClick()

        assertEquals(26_000_000, preferences.getStreamingBandwidth())
        // The rate also goes back to the caller, in Mbps, as the result's ocapture_quality extra.
        assertEquals(26, shadowOf(bandwidth).resultIntent.getIntExtra("ocapture_quality", 0))
        eventually { list.row("Bandwidth").shows("26 Mbps") }
    }
}
