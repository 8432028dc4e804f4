package app.input2

import android.app.Application
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import app.Screen
import app.openSession
import app.overlay.OverlayViewModel
import app.startStreamingGraph
import app.touch
import com.sylemex.shadow.client.renderer.settle
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import shortcut.ShortcutId
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class StreamingInputTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = startStreamingGraph(app)
    private val preferences = koin.get<PreferencesService>()
    /**
     * The view the session draws on; the gamepad test reads its menuOpened count.
     */
    private val screen = Screen(app)

    @After
    fun stop() {
        // Drops the global Koin context so the next test's startStreamingGraph can start one.
        stopKoin()
    }

    /** What the controller was sent since [from], of the calls named [prefix]. */
    private fun sent(from: Int, prefix: String) = NativeClientStandIn.sent.drop(from).filter { it.startsWith(prefix) }

    /** A two-finger pinch along y = 250, through the finger spans of [spans] around x = 500. */
    private fun pinch(viewModel: app.renderer.RendererViewModel, vararg spans: Float) {
        // Two points on y = 250 placed symmetrically around x = 500, span apart: a span of 200
        // gives (400, 250) and (600, 250).
        fun fingers(span: Float) = arrayOf(500f - span / 2 to 250f, 500f + span / 2 to 250f)
        // Pointer index 1 placed in the action's index bits, so POINTER_DOWN and POINTER_UP name
        // the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, fingers(spans.first())[0]))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN or second, 0, *fingers(spans.first())))
        // Every span after the first becomes a MOVE 200 ms after the previous one; both fingers
        // then lift at the last span, at 1000 ms.
        spans.drop(1).forEachIndexed { i, span -> viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 200L * (i + 1), *fingers(span))) }
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 1000, *fingers(spans.last())))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 1000, fingers(spans.last())[0]))
    }

    @Test
    fun touchTapsAndDragsClickWhereThePictureShowsAndPinchZoomStaysWithinOneToFiveTimes() {
        val viewModel = koin.openSession(app, screen)
        // Switches to absolute touch mode; a new session starts in trackpad mode, as the next test
        // asserts.
        preferences.touchMode = TouchMode.TOUCH_MODE
        // The mouse speed moves a relative cursor only; a touch lands where it is.
        preferences.mouseSpeedRatio = 1.5f
        // Gives the view a 1000 x 500 size; the drag case below shows that at 1x a view point goes
        // out unchanged.
        screen.shadowView.layout(0, 0, 1000, 500)
        settle()

        // Ten times as wide apart is held at five, and the first finger's slide to the left pans
        // the picture with it: a tap 50 px below the pinch's centre lands 10 px below it, and
        // 100 px right of it lands 240 px right.
        pinch(viewModel, 200f, 400f, 1000f, 2000f)
        val tapFrom = NativeClientStandIn.sent.size
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 600f to 300f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 0, 600f to 300f))
        settle(400)
        // Worked: at 5x the tap's 100 px right and 50 px below the pinch centre are 20 and 10
        // picture px. That puts the centre at picture (720, 250) and the tap at (740, 260), sent
        // as one motion, then the press and the release.
        assertEquals(
            listOf(
                "sendMouseMotion(0,ABSOLUTE,740,260)",
                "sendMouseButton(0,ABSOLUTE,LEFT,740,260,true)",
                "sendMouseButton(0,ABSOLUTE,LEFT,740,260,false)"
            ),
            sent(tapFrom, "sendMouse")
        )

        // A long two-finger pan to the left stops where the view's right edge shows the
        // picture's: a tap 10 px from that edge lands 2 px from it.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 400f to 250f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN or second, 0, 400f to 250f, 600f to 250f))
        // The second finger moves 1000 px left per step, far past any edge, so the pan is clamped;
        // the fingers lift at -4600 and -4400.
        for (step in 1..5) viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 100L * step, 400f - 1000 * step to 250f, 600f - 1000 * step to 250f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 600, -4600f to 250f, -4400f to 250f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 600, -4600f to 250f))
        settle(400)
        val edgeFrom = NativeClientStandIn.sent.size
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 990f to 300f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 0, 990f to 300f))
        settle(400)
        // At 5x, 10 view px from the right edge are 2 picture px, so x 990 lands at 998; y 300
        // still lands at 260, so this pan moved only x.
        assertEquals("sendMouseMotion(0,ABSOLUTE,998,260)", sent(edgeFrom, "sendMouseMotion").first())

        // A tenth as wide apart is held at 1x, where a drag holds the left button from where it
        // starts to where it ends.
        pinch(viewModel, 2000f, 1800f, 900f, 200f)
        val dragFrom = NativeClientStandIn.sent.size
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        // The finger is held 150 ms before moving; the press is then reported at the first move's
        // point (200, 100), not where the finger landed.
        settle(150)
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 50, 200f to 100f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 100, 250f to 150f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 150, 250f to 150f))
        settle(100)
        assertEquals(
            listOf("sendMouseButton(0,ABSOLUTE,LEFT,200,100,true)", "sendMouseButton(0,ABSOLUTE,LEFT,250,150,false)"),
            sent(dragFrom, "sendMouseButton")
        )
        // The last motion is at the release point, and at 1x it equals the view point (250, 150).
        assertEquals("sendMouseMotion(0,ABSOLUTE,250,150)", sent(dragFrom, "sendMouseMotion").last())

        // Two fingers held still click nothing, though the second comes down a little after the
        // first.
        val holdFrom = NativeClientStandIn.sent.size
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        // The second finger comes down 50 ms after the first, and both are then held for a second.
        settle(50)
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN or second, 0, 100f to 100f, 300f to 100f))
        settle(1000)
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 0, 100f to 100f, 300f to 100f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 0, 100f to 100f))
        settle(400)
        // Filtering on sendMouseButton shows that neither a press nor a release went out, though
        // both fingers lifted.
        assertEquals(emptyList<String>(), sent(holdFrom, "sendMouseButton"))
    }

    @Test
    fun onTheTrackpadATapClicksWhereTheCursorIsAndASlideMovesIt() {
        val viewModel = koin.openSession(app, screen)
        // The first session leaves the screen in trackpad mode.
        assertEquals(TouchMode.TRACKPAD_MODE, preferences.touchMode)

        val from = NativeClientStandIn.sent.size
        // A tap goes out as a relative press and release at 0, 0, leaving the cursor where it is.
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 0, 100f to 100f))
        settle(400)
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        // Each move is (30, 10) from the previous point and goes out as that same relative delta;
        // the down and up add no motion call.
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 50, 130f to 110f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 100, 160f to 120f))
        viewModel.onMotionEvent(touch(MotionEvent.ACTION_UP, 150, 160f to 120f))
        settle(100)
        assertEquals(
            listOf(
                "sendMouseButton(0,RELATIVE,LEFT,0,0,true)",
                "sendMouseButton(0,RELATIVE,LEFT,0,0,false)",
                "sendMouseMotion(0,RELATIVE,30,10)",
                "sendMouseMotion(0,RELATIVE,30,10)"
            ),
            sent(from, "sendMouse")
        )
    }

    /**
     * Both event times are now; the key character map is the virtual keyboard's, the source
     * defaults to the keyboard, and each case passes its scan code and flags.
     */
    private fun key(action: Int, keyCode: Int, scanCode: Int, flags: Int = 0, source: Int = InputDevice.SOURCE_KEYBOARD): KeyEvent {
        val now = SystemClock.uptimeMillis()
        return KeyEvent(now, now, action, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, scanCode, flags, source)
    }

    @Test
    fun keysReachTheVmAsWindowsScanCodesAndShortcutsAsChords() {
        val viewModel = koin.openSession(app, screen)

        val from = NativeClientStandIn.sent.size
        // A goes down and then up as scan code 30.
        viewModel.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 30))
        viewModel.onKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 30))
        // Left arrow is extended: 0xE04B, which goes out as a negative short.
        viewModel.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 105))
        // A soft keyboard's Enter has no scan code and is sent as Enter's.
        viewModel.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, KeyEvent.FLAG_SOFT_KEYBOARD, 0))
        // Back stays with Android, and so do gamepad buttons.
        viewModel.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 158))
        viewModel.onKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304))
        // The filter is the bare send prefix, so the four entries also prove that Back and
        // BUTTON_A sent no call of any kind. 0xE04B is 57419, past Short.MAX_VALUE, so as a short
        // it wraps to 57419 - 65536 = -8117.
        assertEquals(
            listOf("sendScanCode(30,true)", "sendScanCode(30,false)", "sendScanCode(-8117,true)", "sendScanCode(28,true)"),
            sent(from, "send")
        )
        // Committed text goes out a character at a time, one outside the basic plane whole.
        val text = NativeClientStandIn.sent.size
        // This KeyEvent carries a string rather than a key code; the surrogate pair between a and
        // b goes out as the single code point 0x1F600.
        viewModel.onKeyEvent(KeyEvent(SystemClock.uptimeMillis(), "a\uD83D\uDE00b", KeyCharacterMap.VIRTUAL_KEYBOARD, 0))
        assertEquals(
            listOf(97, 0x1F600, 98).flatMap { listOf("sendUnicode($it,true)", "sendUnicode($it,false)") },
            sent(text, "sendUnicode")
        )

        val overlay = OverlayViewModel(app)
        val chords = NativeClientStandIn.sent.size
        overlay.sendKeyCombo(ShortcutId.SHORTCUT_TASK_MANAGER)
        overlay.sendKeyCombo(ShortcutId.SHORTCUT_SHOW_HIDE_DESKTOP)
        // Each chord presses its keys in order, then releases them in the same order: three keys
        // for the first shortcut, two for the second. -8101 is a code past Short.MAX_VALUE,
        // wrapped like -8117.
        assertEquals(
            listOf(
                "sendScanCode(29,true)", "sendScanCode(42,true)", "sendScanCode(1,true)",
                "sendScanCode(29,false)", "sendScanCode(42,false)", "sendScanCode(1,false)",
                "sendScanCode(-8101,true)", "sendScanCode(32,true)", "sendScanCode(-8101,false)", "sendScanCode(32,false)"
            ),
            sent(chords, "sendScanCode")
        )
    }

    @Test
    fun theVirtualGamepadSendsOnlyWhilePluggedInAndItsOverlayButtonOpensTheMenu() {
        val viewModel = koin.openSession(app, screen)

        val from = NativeClientStandIn.sent.size
        // Sent before the virtual gamepad is enabled, so it produces no call.
        viewModel.onButton(GamepadButton.BUTTON_A, true)
        preferences.controlsGamePadVirtualEnabled = true
        // settle lets the preference change plug the virtual controller in before the next input.
        settle()
        viewModel.onButton(GamepadButton.BUTTON_A, true)
        // A trigger at 1f goes out as 32767 and one at 0f as -32767.
        viewModel.onTrigger(GamepadTrigger.TRIGGER_R2, 1f)
        viewModel.onTrigger(GamepadTrigger.TRIGGER_L2, 0f)
        // Stick values scale by 32767 with the fraction dropped: 0.5f gives 16383 and -1f gives
        // -32767.
        viewModel.onStick(GamepadStick.STICK_LEFT, 0.5f, -1f)
        viewModel.onHat(1, -1)
        // The overlay button sends no gamepad call; it opens the screen's menu, counted once in
        // menuOpened.
        viewModel.onButton(GamepadButton.BUTTON_OVERLAY, true)
        preferences.controlsGamePadVirtualEnabled = false
        settle()
        // Sent after the unplug, so nothing follows sendGamepadUnplug(0).
        viewModel.onButton(GamepadButton.BUTTON_B, true)

        assertEquals(
            listOf(
                "sendGamepadPlug(Virtual controller,UNKNOWN,XBOX_360)",
                "sendGamepadButton(0,A,true)",
                "sendGamepadAxis(0,RIGHTTRIGGER,32767)",
                "sendGamepadAxis(0,LEFTTRIGGER,-32767)",
                "sendGamepadAxis(0,LEFTX,16383)",
                "sendGamepadAxis(0,LEFTY,-32767)",
                "sendGamepadHat(0,1.0,-1.0)",
                "sendGamepadUnplug(0)"
            ),
            sent(from, "sendGamepad")
        )
        assertEquals(1, screen.menuOpened)
    }
}
