/*
 * Tests the remote-control screen that the streaming screen hands a session to. Each test first
 * calls openRemote, which builds home, opens the streaming screen and answers the remote-client
 * request. It then delivers the streaming screen's result to home and builds the
 * RemoteControlActivity that home started, in the order a device would. Tests then click views or
 * play native callbacks through client. Sent commands are checked in NativeClientStandIn.sent from
 * an index taken just before the action. JUnit makes a new test instance per test, so the Koin
 * graph is built per test and stopKoin ends it in @After.
 */
package com.sylemex.shadow.client.companion

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.remote.input.RemoteControlViewModel
import app.touch
import com.sylemex.shadow.R
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.client.renderer.control
import com.sylemex.shadow.client.renderer.rendererGraph
import com.sylemex.shadow.client.renderer.settle
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererServiceShadowCallbackProxy
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.waitFor
import com.sylemex.shadow.gamepad.view.widget.GamepadView
import com.sylemex.shadow.home.HomeActivity
import lormelor.SmartActionMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.nativeclient.NativeClientStandIn
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class RemoteControlTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built anew for each test, because each test gets a fresh instance of this class.
     */
    private val koin = rendererGraph()
    /** The client's callbacks, as the native library calls them. */
    private val client = RendererServiceShadowCallbackProxy(koin.get<RendererService>())

    @Before fun activityContexts() {
        // Must be set before any activity is built; it is cleared after each test.
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After fun stop() {
        stopKoin()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /**
     * Takes only the commands recorded after index from, of one family. With from = 10 and 12
     * entries, only the last two are considered before filtering by prefix.
     */
    private fun sent(from: Int, prefix: String) = NativeClientStandIn.sent.drop(from).filter { it.startsWith(prefix) }

    /**
     * A null tag matches dialogs shown without a tag. The first matching DialogFragment is
     * returned, or null if none is showing.
     */
    private fun RemoteControlActivity.dialog(tag: String?) =
        supportFragmentManager.fragments.firstOrNull { it.tag == tag && it is DialogFragment } as DialogFragment?

    private fun RemoteControlActivity.finishedWith(): Pair<ShadowClientFinishReason?, String?> {
        // The result intent set when the screen finished. If none was set, the pair is null to
        // null.
        val result = shadowOf(this).resultIntent
        return result?.getSerializableExtra("result_key_reason") as ShadowClientFinishReason? to result?.getStringExtra("result_key_code")
    }

    /**
     * Set by openRemote; answerHome and the checks on home depend on openRemote having run first.
     */
    private lateinit var home: HomeActivity
    /**
     * The intent home used to start the remote screen, kept so tests can deliver the remote
     * screen's result back to home.
     */
    private lateinit var remoteIntent: Intent

    /** Home gets back what a screen it started finished with. */
    private fun Activity.answerHome(request: Intent) = shadowOf(home).receiveResult(request, shadowOf(this).resultCode, shadowOf(this).resultIntent)

    /**
     * Home starts a session, the cloud PC asks for a remote client and the user takes the phone as
     * its remote control: the streaming screen hands over to this one, their lifecycles in a
     * device's order.
     */
    private fun openRemote(): ActivityController<RemoteControlActivity> {
        // Clicking the heading makes home start the streaming screen for a result, read back on
        // the next line.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.heading).performClick()
        val rendererIntent = shadowOf(home).nextStartedActivityForResult.intent
        val renderer = Robolectric.buildActivity(RendererActivity::class.java, rendererIntent).setup()
        // This graph's client: the stand-in's playing flag may still be the last test's.
        waitFor { koin.get<RendererService>().isClientRunning }
        // Plays the native callback that asks for a remote client.
        client.onRemoteClientRequested(true)
        settle()
        (renderer.get().supportFragmentManager.findFragmentByTag("fragment_tag_remote_client") as DialogFragment)
            .requireView().findViewById<View>(R.id.settingsRow1).performClick()
        settle()
        // The leaving screen pauses, home gets its result, the new screen is set up, and only then
        // is the old one stopped and destroyed.
        renderer.pause()
        renderer.get().answerHome(rendererIntent)
        // Home's answer to that result is to start the remote screen.
        remoteIntent = shadowOf(home).nextStartedActivityForResult.intent
        val remote = Robolectric.buildActivity(RemoteControlActivity::class.java, remoteIntent).setup()
        renderer.stop().destroy()
        waitFor { NativeClientStandIn.remoteTarget != null }
        // Lets delayed work posted during the handover run before the test acts.
        settle(1000)
        return remote
    }

    @Test
    fun homeHandsTheSessionToARemoteControlWhoseKeyboardAndTrackpadReachTheCloudPc() {
        val remote = openRemote().get()
        assertTrue(NativeClientStandIn.remoteTarget!!.startsWith("startRemoteControl("))
        assertEquals(View.GONE, remote.findViewById<View>(R.id.footer_panel).visibility)

        val from = NativeClientStandIn.sent.size
        // A multi-character key event with the text "Hi" is expected as press and release of each
        // code point, 72 for H and 105 for i.
        remote.dispatchKeyEvent(KeyEvent(SystemClock.uptimeMillis(), "Hi", KeyCharacterMap.VIRTUAL_KEYBOARD, KeyEvent.FLAG_SOFT_KEYBOARD))
        val trackpad = remote.findViewById<View>(R.id.divider)
        // The finger goes 100→130→160 in x and 100→110→120 in y. Each move is expected as a
        // relative motion of (30, 10), and the up sends no motion.
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 130f to 110f))
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 160f to 120f))
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 160f to 120f))
        settle(100)
        assertEquals(
            listOf(
                "sendUnicode(72,true)", "sendUnicode(72,false)", "sendUnicode(105,true)", "sendUnicode(105,false)",
                "sendMouseMotion(0,RELATIVE,30,10)", "sendMouseMotion(0,RELATIVE,30,10)"
            ),
            sent(from, "sendUnicode") + sent(from, "sendMouse")
        )

        // Touching and holding right-clicks; two fingers tapping together ask for the keyboard,
        // clicking nothing.
        val keyboardRequests = mutableListOf<Any>()
        // Counts every keyboard request the view model emits from here on.
        ViewModelProvider(remote)[RemoteControlViewModel::class.java].keyboardRequest.observeForever { keyboardRequests += it }
        val clicks = NativeClientStandIn.sent.size
        // A press held for 1000 ms is expected as a right button down and up.
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        settle(1000)
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1000, 100f to 100f))
        // Pointer index 1 packed into the action, so the pointer events below concern the second
        // finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100f to 100f))
        // The second finger stays down for only 50 ms. A quick two-finger tap like this is
        // expected to raise one keyboard request and to add no mouse command beyond the right
        // click.
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or second, 10, 100f to 100f, 200f to 100f))
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 60, 100f to 100f, 200f to 100f))
        trackpad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 70, 100f to 100f))
        settle(1000)
        // Only the right-click pair appears, so the two-finger tap sent no mouse event.
        assertEquals(listOf("sendMouseButton(0,RELATIVE,RIGHT,0,0,true)", "sendMouseButton(0,RELATIVE,RIGHT,0,0,false)"), sent(clicks, "sendMouse"))
        assertEquals(1, keyboardRequests.size)
    }

    @Test
    fun aClientErrorEndsTheRemoteControlAndHomeShowsWhatItMeans() {
        val remote = openRemote().get()
        val error = ShadowError.VMPROXY_TCP_CONNECTION_FAILED
        // Plays the client stopping with the error's code.
        client.onClientStopped(ShadowClientComponent.RENDERER, error.code)
        settle()
        // The screen finishes with ERROR and the error's full code.
        assertEquals(ShadowClientFinishReason.ERROR to error.fullCode, remote.finishedWith())
        // Home receives that result. The text it shows is the label that SmartActionMapper gives
        // for the error.
        remote.answerHome(remoteIntent)
        settle()
        assertEquals(app.getString(SmartActionMapper.map(error)!!.labelRes()), home.findViewById<TextView>(R.id.imageTextSecondaryText).text.toString())
    }

    @Test
    fun theVirtualControllerPlugsAGamepadThatItsButtonsDriveUntilItCloses() {
        val remote = openRemote().get()
        val from = NativeClientStandIn.sent.size
        // Opens the virtual gamepad dialog, found by its tag below.
        remote.findViewById<View>(R.id.remoteButtonC).performClick()
        settle()
        val gamepad = remote.dialog("virtual_gamepad")!!
        // The control returned by this helper is touched at (5, 5). The expected commands show
        // that it is the A button.
        val buttonA = gamepad.requireView().findViewById<GamepadView>(R.id.gamepadView).control(80, 24)
        buttonA.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5f to 5f))
        buttonA.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 5f to 5f))
        // Closing the dialog with back is expected to unplug the gamepad.
        gamepad.requireDialog().onBackPressed()
        settle()
        assertNull(remote.dialog("virtual_gamepad"))
        // Plug first, then A down and up, then unplug, in exactly this order.
        assertEquals(
            listOf(
                "sendGamepadPlug(Virtual controller,UNKNOWN,XBOX_360)", "sendGamepadButton(0,A,true)",
                "sendGamepadButton(0,A,false)", "sendGamepadUnplug(0)"
            ),
            sent(from, "sendGamepad")
        )
    }

    @Test
    fun aShortcutChosenFromItsDialogIsSentAsItsKeyChord() {
        val remote = openRemote().get()
        // Opens the shortcuts dialog, which has no tag.
        remote.findViewById<View>(R.id.remoteButtonB).performClick()
        settle()
        val shortcuts = remote.dialog(null)!!.requireView().findViewById<RecyclerView>(R.id.scrollListRecyclerView)
        // The last of the seven: the task manager, Ctrl+Shift+Esc.
        shortcuts.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        settle()
        // Each key goes down in order, then each goes up in the same order.
        val chord = listOf(
            "sendScanCode(29,true)", "sendScanCode(42,true)", "sendScanCode(1,true)",
            "sendScanCode(29,false)", "sendScanCode(42,false)", "sendScanCode(1,false)"
        )
        // Sending is asynchronous, so this polls a snapshot. It compares the newest six scan-code
        // commands with the chord.
        waitFor { NativeClientStandIn.sent.toList().filter { it.startsWith("sendScanCode") }.takeLast(6) == chord }
        // Choosing a shortcut closes its dialog.
        assertNull(remote.dialog(null))
    }

    @Test
    fun theHelpShowsTheTipsWithTheVersionAndDatacenterAndCloses() {
        val remote = openRemote().get()
        // Opens the help dialog, which has no tag.
        remote.findViewById<View>(R.id.iconC).performClick()
        settle()
        val help = remote.dialog(null)!!.requireView()
        val version = koin.get<ApplicationConfiguration>().versionName
        assertEquals("Version $version\nDatacenter EU " + SignInStandIn.EMAIL.substringAfter('@'), help.findViewById<TextView>(R.id.listPageTitleText).text.toString())
        // Six tips.
        assertEquals(6, help.findViewById<RecyclerView>(R.id.listPageItemList).adapter!!.itemCount)
        // The icon closes the help dialog.
        help.findViewById<View>(R.id.listPageIconImage).performClick()
        settle()
        assertNull(remote.dialog(null))
    }

    @Test
    fun theSessionOutlivesARotationAndGoingBackToTheStreamEndsItForANewStreamingScreen() {
        // recreate stands in for a rotation: the activity is rebuilt, and the client is expected
        // to keep running.
        val remote = openRemote().recreate().get()
        assertTrue(koin.get<RendererService>().isClientRunning)
        // The button that goes back to the stream stops the client.
        remote.findViewById<View>(R.id.iconA).performClick()
        settle()
        assertTrue(!koin.get<RendererService>().isClientRunning)
        remote.answerHome(remoteIntent)
        // Home answers the remote screen's result by starting a new streaming screen.
        assertEquals(RendererActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
    }
}
