/*
 * Checks the frame rate, resolution and scaling options InternalDisplayManager offers for the
 * primary display, and that chosen values are stored through PreferencesService. The qualifiers
 * give a 2560x1600 landscape screen at mdpi. The supported modes are set on the default display
 * before the manager is built from the context, the DisplayManager and the preferences.
 */
package com.sylemex.shadow.core

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Size
import android.view.Display
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2560dp-h1600dp-land-mdpi")
class InternalDisplayManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun primaryDisplayOptionsAreListedAndTheChoiceIsStored() {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, Display.Mode(2560, 1600, 60f), Display.Mode(1280, 800, 60f))
        val preferences = PreferencesService(context)
        val manager = InternalDisplayManager(context, context.getSystemService(DisplayManager::class.java), preferences)
        val primary = InternalDisplay.PRIMARY

        // The display lists only 60 Hz modes, yet 30 is offered too.
        assertEquals(listOf(30f, 60f), manager.getAvailableFrameRate(primary))
        // 16:9 sizes up to the screen's width, plus the native 2560x1600. The 1280x800 mode does
        // not appear.
        assertEquals(
            listOf(Size(1280, 720), Size(1920, 1080), Size(2560, 1440), Size(2560, 1600)),
            manager.getAvailableResolutions(primary)
        )
        assertEquals(listOf(1.0f, 1.25f, 1.5f, 1.75f), manager.getAvailableScalings(primary))

        manager.setPreferredFrameRate(primary, 30f)
        manager.setPreferredResolution(primary, Size(1920, 1080))
        // 1.2 lies between presets and is kept as given, not snapped to a preset, as the final
        // check shows.
        manager.setPreferredScaling(primary, 1.2f)

        assertEquals(30f, manager.getPreferredFrameRate(primary))
        assertEquals(Size(1920, 1080), manager.getPreferredResolution(primary))
        // The resolution is stored as text, width x height.
        assertEquals("1920x1080", preferences.displayResolution)
        // A stored scaling that is no preset is still offered.
        assertEquals(listOf(1.0f, 1.2f, 1.25f, 1.5f, 1.75f), manager.getAvailableScalings(primary))
    }
}
