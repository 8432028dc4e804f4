/*
 * Drives the Controllers settings screen with the app graph and a created renderer client. The
 * first test turns on the virtual gamepad and compatibility mode and picks the Classic layout. It
 * then checks the stored preferences and the single message sent. The second test sets television
 * UI mode and adds a gamepad input device before opening the screen. It then checks that the
 * gamepad-as-mouse row sends its toggle and shows the content frame.
 */
package settings

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class ControllersSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()
    private val preferences = koin.get<PreferencesService>()

    @Test
    fun theVirtualGamepadItsLayoutAndCompatibilityModeAreStored() {
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        val controllers = openSection("Controllers")
        val list = controllers.findViewById<RecyclerView>(R.id.list_recycler)

        list.click("Virtual gamepad")
        list.click("Extended gamepad compatibility")
        list.row("Virtual gamepad layout").findViewById<View>(R.id.settings_item_group_value).performClick()
        // Opens the choices screen the row started and picks Classic, which is stored as
        // gamepad_classic.
        open(controllers.started<SettingsNodeActivity>()).findViewById<RecyclerView>(R.id.list_recycler).click("Classic")

        assertTrue(preferences.controlsGamePadVirtualEnabled)
        assertTrue(preferences.controlsGamePadCompatibilityEnabled)
        assertEquals("gamepad_classic", preferences.virtualGamepadLayout)
        // Only the compatibility switch reaches the client. The other two settings are only
        // stored.
        assertEquals(listOf("sendGamepadCompatibilityMode(true)"), NativeClientStandIn.sent)
        // The switch catches up with the stored value after a delay, so the check waits.
        eventually { list.row("Virtual gamepad").findViewById<SwitchCompat>(R.id.settings_item_checkbox).isChecked }
    }

    @Test
    fun onATvWithAGamepadTheGamepadDrivesTheMouseAndItsHintShows() {
        // Both are set before the client and screen exist, so the screen sees a TV with a gamepad
        // when it builds its rows.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        shadowOf(app.getSystemService(InputManager::class.java)).addInputDevice(
            InputDevice.Builder().setId(7).setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD).build())
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        val controllers = openSection("Controllers")
        val row = controllers.findViewById<RecyclerView>(R.id.list_recycler).row("Gamepad as mouse")

        // Focuses the row before clicking, the way a TV remote reaches it.
        row.requestFocus()
        row.performClick()

        assertEquals(View.VISIBLE, controllers.findViewById<FrameLayout>(R.id.content_frame).visibility)
        assertEquals(listOf("sendToggleGamepadToMouse()"), NativeClientStandIn.sent)
    }
}
