/*
 * Drives the streaming screen with the virtual gamepad turned on. The test enables the preference,
 * opens the screen and waits until the session plays and the footer hides. It then counts the
 * controls and feeds touches to the left stick, comparing the axis calls NativeClientStandIn
 * recorded. Last, it swaps the layout preference to watch the view rebuild. The Koin graph is
 * built for each test instance by rendererGraph and stopped after each test.
 */
package com.sylemex.shadow.client.renderer

import android.app.Application
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.R
import app.touch
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.gamepad.view.widget.GamepadView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class VirtualGamepadTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = rendererGraph()
    private val preferences = koin.get<PreferencesService>()

    @After
    fun stop() {
        stopKoin()
    }

    @Test
    fun theGamepadShowsItsLayoutsControlsItsStickSendsTheAxesAndAnotherLayoutReplacesThem() {
        // Set before the screen is opened, so the setting is already stored when the screen
        // starts.
        preferences.controlsGamePadVirtualEnabled = true
        val renderer = openRenderer().get()
        // Both conditions must hold: the native session is playing and the footer is gone. Only
        // then is the gamepad checked, in its streaming state.
        waitFor { NativeClientStandIn.playing && renderer.findViewById<View>(R.id.footer_layout).visibility == View.GONE }
        val gamepad = renderer.findViewById<GamepadView>(R.id.gamepad_view)
        assertEquals(View.VISIBLE, gamepad.visibility)
        // 11 buttons, 2 triggers, the stick, the dynamic stick, the d-pad and 2 groups.
        assertEquals(18, gamepad.childCount)

        // The left stick pushed right to its edge, then let go.
        val stick = gamepad.control(0, 24)
        // Marks how many calls were already recorded, so only the calls from these three touches
        // are compared.
        val from = NativeClientStandIn.sent.size
        // Down at the stick's centre, a move to its right edge at 50 ms, and release there at 100
        // ms.
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, stick.width / 2f to stick.height / 2f))
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, stick.width.toFloat() to stick.height / 2f))
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, stick.width.toFloat() to stick.height / 2f))
        // Each touch yields one LEFTX and one LEFTY call. The centre gives 0 and 0, the right edge
        // gives X 32767 with Y still 0, and release brings both back to 0.
        assertEquals(
            listOf(
                "sendGamepadAxis(0,LEFTX,0)", "sendGamepadAxis(0,LEFTY,0)",
                "sendGamepadAxis(0,LEFTX,32767)", "sendGamepadAxis(0,LEFTY,0)",
                "sendGamepadAxis(0,LEFTX,0)", "sendGamepadAxis(0,LEFTY,0)"
            ),
            NativeClientStandIn.sent.drop(from)
        )

        // A layout with no asset leaves it empty; the default one comes back.
        preferences.virtualGamepadLayout = "gamepad_none"
        // The assertion follows the preference write directly, with no settle call, so the view
        // rebuilds as the value changes.
        assertEquals(0, gamepad.childCount)
        preferences.virtualGamepadLayout = "gamepad_classic"
        assertEquals(18, gamepad.childCount)
    }
}
