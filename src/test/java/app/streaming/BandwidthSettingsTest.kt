/*
 * Checks the bandwidth presets of SettingsViewModel: the stored default is checked, and choosing a
 * preset stores its rate and sets the client's bitrate. The view model is built directly on a
 * PreferencesService, a RendererService whose client comes from ClientConfigProvider.DUMMY, and an
 * Analytics built on an empty array. The presets are read from its customerEmail LiveData after
 * clearAppData runs and the main looper idles.
 */
package app.streaming

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.nativeclient.NativeClientStandIn
import ui.item.SettingItem.RadioButtonItem

@RunWith(RobolectricTestRunner::class)
class BandwidthSettingsTest {

    @Test
    fun aPresetStoresItsRateAndSetsTheBitrate() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val preferences = PreferencesService(app)
        // createClient gives the renderer a client, which lets the bitrate change reach
        // NativeClientStandIn.
        val renderer = RendererService().apply { createClient(ClientConfigProvider.DUMMY) }
        val viewModel = SettingsViewModel(app, preferences, renderer, Analytics(emptyArray()))

        viewModel.clearAppData()
        shadowOf(Looper.getMainLooper()).idle()
        val presets = viewModel.customerEmail.value!!.map { it as RadioButtonItem }
        // The stored default, 15 Mbps, is the checked preset.
        assertEquals(listOf("15 Mbps"), presets.filter { it.checked }.map { it.title })

        // Runs the 30 Mbps item's action, as a click on it would.
        presets.first { it.title == "30 Mbps" }.action()
        shadowOf(Looper.getMainLooper()).idle()

        // 30 Mbps is stored as 30,000,000.
        assertEquals(30_000_000, preferences.getStreamingBandwidth())
        // The whole sent list is compared, so setBitrate is the only recorded call.
        assertEquals(listOf("setBitrate(30000000)"), NativeClientStandIn.sent)
        assertEquals("30 Mbps", viewModel.customerEmail.value!!.single { (it as RadioButtonItem).checked }.title)
    }
}
