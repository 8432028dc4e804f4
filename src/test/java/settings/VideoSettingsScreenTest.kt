/*
 * Drives the Video section on a large landscape screen. With a session bound to the primary
 * display, the rows show their values, and a resolution picked in the sub-list is both stored and
 * sent. On a TV, a frame rate picked in the sub-list is stored and the sub-list finishes. In every
 * test, the default display offers two modes.
 */
package settings

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.view.Display
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.remote.input.RendererCallbackAdapter
import app.renderer.MultiWindowManager
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.core.display.InternalDisplay.PRIMARY
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import com.sylemex.shadow.settings.view.SettingsSubListActivityTV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager
import standin.nativeclient.NativeClientStandIn
import testing.idleUntil

/**
 * The large landscape mdpi screen keeps every row laid out, because row and click only search the
 * list's current child views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2560dp-h1600dp-land-mdpi")
class VideoSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()
    private val preferences = koin.get<PreferencesService>()

    @Before
    fun displays() = ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, Display.Mode(2560, 1600, 60f), Display.Mode(1280, 800, 60f))

    /**
     * The part of a row that opens its choices when clicked.
     */
    private fun RecyclerView.value(title: String) = row(title).findViewById<android.view.View>(R.id.settings_item_group_value)

    @Test
    fun theRowsShowTheCurrentValuesAndAChosenResolutionIsStoredAndSent() {
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        // A session streams to the phone's display.
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        // Window 0 is bound with a callback on the PRIMARY display; its finishFromError does
        // nothing here.
        koin.get<MultiWindowManager>().bindWindow(0, object : RendererCallbackAdapter() {
            override val display = PRIMARY
            override fun finishFromError(error: ShadowError?) = Unit
        })
        val video = openSection("Video")
        val list = video.findViewById<RecyclerView>(R.id.list_recycler)
        assertTrue(list.row("External display mode").shows("Disabled"))
        // isShown holds only when the row and all of its ancestors are visible.
        assertTrue(list.row("Low bandwidth mode").isShown)

        list.value("Resolution").performClick()
        val resolutions = open(video.started<SettingsNodeActivity>()).findViewById<RecyclerView>(R.id.list_recycler)
        resolutions.click("1920 x 1080")

        // The test waits for a recorded call before it reads the preference and the list.
        idleUntil { NativeClientStandIn.sent.isNotEmpty() }
        // The preference stores the resolution without spaces, while the rows show 1920 x 1080.
        assertEquals("1920x1080", preferences.displayResolution)
        assertEquals(listOf("sendResolution(0,1920,1080,30.0,1.0)"), NativeClientStandIn.sent)
        eventually { list.row("Resolution").shows("1920 x 1080") }
    }

    @Test
    fun onATvTheFrameRateSubListStoresTheChoiceAndCloses() {
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val list = openSection("Video").findViewById<RecyclerView>(R.id.list_recycler)
        // A section's header shows its title.
        list.row("Video")

        list.click("Frame rate")
        // The sub-list is started by the section activity, which is the list's context.
        val subList = open(shadowOf(list.context as android.app.Activity).nextStartedActivity)
        assertTrue(subList is SettingsSubListActivityTV)
        // The TV sub-list keeps its choices in item_list, not in list_recycler.
        subList.findViewById<RecyclerView>(R.id.item_list).click("60 fps")

        // No session runs, so nothing waits for the renderer.
        eventually { subList.isFinishing }
        assertEquals(60f, preferences.displayFrameRate)
    }
}
