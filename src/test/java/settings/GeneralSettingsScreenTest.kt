/*
 * Checks that the General section's clipboard sync switch and mouse speed slider both change
 * PreferencesService, and that of the two only clipboard sync shows up in
 * NativeClientStandIn.sent. A renderer client is created first so that the changes have a client
 * to reach.
 */
package settings

import android.app.Application
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class GeneralSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()

    @Test
    fun clipboardSyncAndMouseSpeedChangeThePreferenceAndTheRenderer() {
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        val preferences = koin.get<PreferencesService>()
        val list = openSection("General").findViewById<RecyclerView>(R.id.list_recycler)

        list.click("Clipboard sync")
        // Progress is set from code rather than by a drag; the test expects progress 5 to be
        // stored as a ratio of 1.5.
        list.row("Mouse speed").findViewById<SeekBar>(R.id.settings_item_slider_seekbar).progress = 5

        eventually { preferences.mouseSpeedRatio == 1.5f }
        assertTrue(preferences.clipboardSyncEnabled)
        // The list must match exactly, which works because AppStart.onCreate resets the recorded
        // calls before each test.
        assertEquals(listOf("enableClipboardSync(true)"), NativeClientStandIn.sent)
    }
}
