/*
 * Tests the streaming screen from loading to its endings: the queue while loading, errors and the
 * no-video timeout, touch, key and gamepad input, client notifications, the update dialog and the
 * remote-screen choice. Each test opens the screen with openRenderer and usually waits for video.
 * It then plays native callbacks through client or dispatches input, and compares the commands
 * NativeClientStandIn records after an index taken before the action. Tests that depend on timing
 * install a TestScheduler as the computation scheduler, so time moves only when the test advances
 * it. @After stops Koin and resets RxJavaPlugins.
 */
package com.sylemex.shadow.client.renderer

import android.app.Application
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import app.R
import app.touch
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.common.widget.view.TopNotificationView
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.ShadowClientInstallerStatus
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererServiceShadowCallbackProxy
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.gamepad.view.widget.GamepadView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.nativeclient.NativeClientStandIn
import standin.server.GapStandIn
import standin.server.SignInStandIn
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class RendererActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = rendererGraph()
    private val preferences = koin.get<PreferencesService>()
    /** The client's callbacks, as the native library calls them. */
    private val client = RendererServiceShadowCallbackProxy(koin.get<RendererService>())

    @After
    fun stop() {
        stopKoin()
        // Removes any scheduler handler a test installed, so its TestScheduler is not used by the
        // next test.
        RxJavaPlugins.reset()
    }

    private fun RendererActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RendererActivity.showsVideo() = NativeClientStandIn.playing && findViewById<View>(R.id.footer_layout).visibility == View.GONE

    /**
     * Looks a dialog up by its tag; null while it is not added.
     */
    private fun RendererActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun sent(from: Int, prefix: String) = NativeClientStandIn.sent.drop(from).filter { it.startsWith(prefix) }

    @Test
    fun homeStartsTheClientWithThePreferencesAndTheLoadingScreenWaitsOutTheQueueUntilVideo() {
        // Installed before the screen opens, so the timers created while it starts run on this
        // clock.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Puts the signed-in account in the queue, with a value of 1.
        GapStandIn.queued[SignInStandIn.EMAIL] = 1
        // With low-bandwidth mode on, the client is expected to be configured for H265, as checked
        // at the end.
        preferences.streamingLowBandwidthModeEnabled = true

        val renderer = openRenderer().get()
        // The queue dialog shows while the loading footer is still visible.
        waitFor { renderer.dialog("fragment_tag_queue")?.dialog?.isShowing == true }
        assertEquals(View.VISIBLE, renderer.findViewById<View>(R.id.footer_layout).visibility)
        assertEquals(app.getString(R.string.renderer_loading), renderer.text(R.id.lottieMessageText))

        // Each poll moves virtual time by one second, so the queue wait advances only as the test
        // drives it.
        waitFor {
            clock.advanceTimeBy(1, SECONDS)
            renderer.showsVideo()
        }
        // The queue dialog is gone once video shows.
        assertNull(renderer.dialog("fragment_tag_queue"))
        assertEquals(ShadowClientVideoCodec.H265, NativeClientStandIn.config.codec)
    }

    @Test
    fun aClientErrorShowsWhatItMeansAndTheClientStoppingOnItEndsTheScreenWithItsCode() {
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }

        // An error alone only shows its message; the screen keeps running.
        client.onClientError(ShadowClientComponent.RENDERER, ShadowError.VMPROXY_TCP_CONNECTION_FAILED.code)
        settle()
        assertEquals(app.getString(R.string.error_connection_title), renderer.text(R.id.imageTextSecondaryText))

        // The client stopping on that error ends the screen with ERROR and the error's full code.
        client.onClientStopped(ShadowClientComponent.RENDERER, ShadowError.VMPROXY_TCP_CONNECTION_FAILED.code)
        settle()
        assertTrue(renderer.isFinishing)
        assertEquals(ShadowClientFinishReason.ERROR to ShadowError.VMPROXY_TCP_CONNECTION_FAILED.fullCode, renderer.finishedWith())
    }

    @Test
    fun ninetySecondsWithoutVideoAfterTheConnectionIsLostEndTheScreenWithTheTimeout() {
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }
        // Installed after video shows, so only timers started from here on, such as the one
        // started on reconnection, use it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }

        // Plays the callback for a lost connection that is being reconnected.
        client.onConnectingToShadow(0)
        // At 89 s the screen is still open; one more second makes 90 and ends it with
        // LAUNCHER_CLIENT_TIMEOUT.
        clock.advanceTimeBy(89, SECONDS)
        settle()
        assertTrue(!renderer.isFinishing)
        clock.advanceTimeBy(1, SECONDS)
        settle()
        assertEquals(ShadowClientFinishReason.ERROR to ShadowError.LAUNCHER_CLIENT_TIMEOUT.fullCode, renderer.finishedWith())
    }

    @Test
    fun touchesKeysAndTheVirtualGamepadOnTheScreenReachTheControllerAsTheirEvents() {
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }
        // The first session leaves the screen a trackpad: a tap clicks, a slide moves the cursor.
        val from = NativeClientStandIn.sent.size
        // A tap whose down and up come at the same time is expected as a left button down and up.
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 300f))
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 100f to 300f))
        // Lets the click go out before the slide begins.
        settle(400)
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 300f))
        // A slide of (30, 10) is expected as a single relative motion.
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 130f to 310f))
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 130f to 310f))
        settle(100)
        assertEquals(
            listOf("sendMouseButton(0,RELATIVE,LEFT,0,0,true)", "sendMouseButton(0,RELATIVE,LEFT,0,0,false)", "sendMouseMotion(0,RELATIVE,30,10)"),
            sent(from, "sendMouse")
        )

        // In touch mode a pinch zooms in, twice here about x 250 and y 200, where a tap then lands.
        preferences.touchMode = TouchMode.TOUCH_MODE
        settle()
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        // The first finger stays at (0, 200). The second goes down at x 200 and moves to 300, 400
        // and 600 in steps of 200 ms, so the distance between fingers grows from 200 to 600.
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0f to 200f))
        listOf(200f, 300f, 400f, 600f).forEachIndexed { i, x ->
            renderer.dispatchTouchEvent(touch(if (i == 0) MotionEvent.ACTION_POINTER_DOWN or second else MotionEvent.ACTION_MOVE, 200L * i, 0f to 200f, x to 200f))
        }
        // Each finger is lifted in turn, ending the pinch.
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 1000, 0f to 200f, 600f to 200f))
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1000, 0f to 200f))
        val tap = NativeClientStandIn.sent.size
        // A tap at (170, 220) after the zoom is expected as an absolute click at (210, 210).
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 170f to 220f))
        renderer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 170f to 220f))
        settle(400)
        assertEquals("sendMouseButton(0,ABSOLUTE,LEFT,210,210,true)", sent(tap, "sendMouseButton").first())

        // A keyboard's A, and the virtual gamepad's A button.
        preferences.controlsGamePadVirtualEnabled = true
        settle()
        val keys = NativeClientStandIn.sent.size
        // A key event for A with scan code 30 is expected to be sent as scan code 30.
        renderer.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 30, 0, InputDevice.SOURCE_KEYBOARD))
        renderer.findViewById<GamepadView>(R.id.gamepad_view).control(80, 24).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5f to 5f))
        // Every command with the "send" prefix is considered: the key comes before the gamepad
        // button, with nothing else between them.
        assertEquals(listOf("sendScanCode(30,true)", "sendGamepadButton(0,A,true)"), sent(keys, "send"))
    }

    @Test
    fun aClientNotificationSlidesInForItsDurationThenOut() {
        // Set before the screen opens, so it starts as a later session.
        preferences.streamingFirstSession = false
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }
        // The first child of the notification view is the strip that moves.
        val strip = renderer.findViewById<TopNotificationView>(R.id.top_notification).getChildAt(0)
        val shownAt = mutableListOf<Pair<Boolean, Long>>()
        // On each layout pass, records whether the strip's top is constrained to the parent,
        // meaning shown, and the time.
        strip.viewTreeObserver.addOnGlobalLayoutListener {
            shownAt += ((strip.layoutParams as ConstraintLayout.LayoutParams).topToTop == ConstraintLayout.LayoutParams.PARENT_ID) to SystemClock.uptimeMillis()
        }

        // Plays the gamepad-to-mouse callback, then lets 6 s pass so the notification can slide in
        // and back out.
        client.onGamepadToMouseChanged(true)
        settle(6000)
        assertEquals(app.getString(R.string.controls_gamepad_mouse_active), renderer.text(R.id.top_notification_title))
        // Shown, and hidden again only after its 2 s.
        val shown = shownAt.first { it.first }.second
        // The first hidden record after the first shown one comes at least 2000 ms later.
        assertTrue(shownAt.first { !it.first && it.second > shown }.second - shown >= 2000)
        // The strip ends hidden.
        assertTrue(!shownAt.last().first)
    }

    @Test
    fun updaterEventsOpenTheUpdateDialogInTheirStateWhoseAnswersReachTheClient() {
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }
        // Both lookups find the update dialog anew on each call, because its state changes between
        // steps.
        fun click(id: Int) = renderer.dialog("fragment_tag_update")!!.requireView().findViewById<View>(id).performClick()
        fun dialogText(id: Int) = renderer.dialog("fragment_tag_update")!!.requireView().findViewById<TextView>(id).text.toString()

        // A repair to retry or not: continuing goes on without the update.
        client.onUpdateEmergency()
        settle()
        val from = NativeClientStandIn.sent.size
        // Continuing without the repair is expected to send startWithoutUpdate.
        click(R.id.dual_switch_second_button)
        // An optional update, accepted: the VM installs it and shows the progress.
        client.onUpdateAvailable("prod", "prod")
        settle()
        click(R.id.second_toggle)
        // Both answers, in the order given.
        assertEquals(listOf("startWithoutUpdate()", "startUpdate()"), sent(from, "start"))
        // An install-status event for the component "ShadowNvidia" titles the progress with the
        // Nvidia install string.
        client.onUpdateStatus(ShadowClientInstallerStatus.STARTING_INSTALL, "ShadowNvidia", "2.1", 1, 2, 30, 100)
        settle(1000)
        assertEquals(app.getString(R.string.install_status_nvidia), dialogText(R.id.slider_title))
        // Too little room for it.
        client.onUpdateDiskFull(512)
        settle()
        // The failure message is formatted with the size from the callback, 512.
        assertEquals(app.getString(R.string.update_fail_message, 512), dialogText(R.id.button_row_tertiary_text))
        // A move to another environment, accepted: its progress bears the move's title.
        client.onUpdateAvailable("prod", "preprod")
        settle()
        // Accepts the move to the other environment.
        click(R.id.image_list_button)
        client.onUpdateStatus(ShadowClientInstallerStatus.STARTING_INSTALL, "ShadowNvidia", "2.1", 1, 2, 30, 100)
        settle(1000)
        // The progress title names the target environment, here preprod.
        assertEquals(app.getString(R.string.dialog_title_mandatory_update, app.getString(R.string.environment_name_preprod)), dialogText(R.id.value_text))
        // Streaming goes on: the dialog closes.
        client.onStreamingReachable()
        settle()
        // Streaming becoming reachable closes the update dialog.
        assertNull(renderer.dialog("fragment_tag_update"))
    }

    @Test
    fun theRemoteScreenChoiceContinuesWithoutStartsTheRemoteScreenOrHandsOverToTheRemoteControl() {
        val renderer = openRenderer().get()
        waitFor { renderer.showsVideo() }
        fun choose(row: Int) {
            // The request is played anew for each choice, since every choice closes the dialog.
            client.onRemoteClientRequested(true)
            settle()
            renderer.dialog("fragment_tag_remote_client")!!.requireView().findViewById<View>(row).performClick()
            settle()
        }

        val from = NativeClientStandIn.sent.size
        // The second row continues without a remote screen.
        choose(R.id.settingsRow2)
        assertEquals(listOf("startWithoutRemoteScreen()"), sent(from, "start"))
        assertNull(renderer.dialog("fragment_tag_remote_client"))

        choose(R.id.settingsRow3)
        waitFor { NativeClientStandIn.remoteTarget?.startsWith("startRemoteScreen(") == true }
        assertNull(renderer.dialog("fragment_tag_remote_client"))

        choose(R.id.settingsRow1)
        // The first row finishes the screen with RESTART_REMOTE_CONTROL and no code. Home takes
        // this result as the signal to open the remote-control screen.
        assertEquals(ShadowClientFinishReason.RESTART_REMOTE_CONTROL to null, renderer.finishedWith())
    }
}
