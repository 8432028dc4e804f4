package com.sylemex.shadow.client.renderer

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.R
import app.touch
import com.google.android.material.tabs.TabLayout
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.core.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class OverlayMenuTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = rendererGraph()
    /**
     * Taken from the same graph the screen uses, so the tests can read what the menu's switches
     * write.
     */
    private val preferences = koin.get<PreferencesService>()

    @After
    fun stop() {
        // Ends the graph built for this test instance.
        stopKoin()
    }

    /** The streaming screen showing video, and its overlay menu opened by the overlay button. */
    private fun openMenu(): Pair<RendererActivity, () -> DialogFragment?> {
        val renderer = openRenderer().get()
        waitFor { NativeClientStandIn.playing && renderer.findViewById<View>(R.id.footer_layout).visibility == View.GONE }
        renderer.findViewById<View>(R.id.logo_view).performClick()
        settle()
        // A lookup rather than the fragment itself, since the menu is closed and reopened during a
        // test; it returns null while closed.
        return renderer to { renderer.supportFragmentManager.findFragmentByTag("fragment_tag_menu") as DialogFragment? }
    }

    private fun sent(from: Int) = NativeClientStandIn.sent.drop(from)

    private fun RecyclerView.item(position: Int): View {
        // A RecyclerView binds only positions near the screen, so the item is scrolled to and laid
        // out before its holder is read.
        scrollToPosition(position)
        settle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun DialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun thePhoneMenuRunsItsEntriesAndSubMenusAndATapBesideThemClosesIt() {
        val (renderer, menu) = openMenu()
        fun choose(id: Int) {
            // Reopens the menu when a previous entry closed it, so each entry is clicked in a
            // showing menu.
            if (menu() == null) {
                renderer.findViewById<View>(R.id.logo_view).performClick()
                settle()
            }
            menu()!!.click(id)
        }
        // Restart, Keyboard (the keyboard catcher takes the focus for it), Settings.
        val from = NativeClientStandIn.sent.size
        choose(R.id.menuItemB)
        // Restart sends exactly one command.
        assertEquals(listOf("restartStream()"), sent(from))
        choose(R.id.menuItemE)
        settle(200)
        assertTrue(renderer.findViewById<View>(R.id.keyboard_interceptor).isFocused)
        choose(R.id.menuItemC)
        // Drains every started intent until nextStartedActivity returns null, then looks for the
        // settings screen among them.
        assertTrue("com.sylemex.shadow.settings.SettingsActivity" in generateSequence { shadowOf(renderer).nextStartedActivity }.map { it.component?.className })

        // Shortcuts: the sheet's Task manager sends Ctrl+Shift+Esc.
        choose(R.id.menuItemD)
        val shortcuts = menu()!!.requireView().findViewById<RecyclerView>(R.id.focusList)
        val chords = NativeClientStandIn.sent.size
        shortcuts.item(6).performClick()
        settle()
        // Takes the first argument of each command: "sendScanCode(29,true)" gives 29. Three keys
        // down, then the same three up.
        assertEquals(listOf(29, 42, 1, 29, 42, 1), sent(chords).map { it.substringAfter('(').substringBefore(',').toInt() })
        // Choosing a shortcut closes the menu.
        assertNull(menu())

        // The gamepad sub-menu switches the virtual gamepad and gamepad-as-mouse; the touch one
        // the touch mode.
        choose(R.id.subMenuItem)
        val toggles = NativeClientStandIn.sent.size
        // The secondary switch turns the virtual gamepad on, which plugs it.
        choose(R.id.secondary_switch)
        assertTrue(preferences.controlsGamePadVirtualEnabled)
        choose(R.id.primary_switch)
        // Window commands may be sent alongside and are filtered out; the plug comes before the
        // gamepad-to-mouse toggle.
        assertEquals(listOf("sendGamepadPlug(Virtual controller,UNKNOWN,XBOX_360)", "sendToggleGamepadToMouse()"), sent(toggles).filter { !it.startsWith("sendWindow") })
        choose(R.id.subMenuItemB)
        // The tab at the enum's ordinal selects that touch mode.
        menu()!!.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(TouchMode.TOUCH_MODE.ordinal)!!.select()
        assertEquals(TouchMode.TOUCH_MODE, preferences.touchMode)

        // A tap beside the menu closes it; Home ends the session.
        menu()!!.requireView().run {
            // A tap at (315, 5), outside the menu's entries.
            dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 315f to 5f))
            dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 315f to 5f))
        }
        settle(500)
        assertNull(menu())
        choose(R.id.menuItemA)
        settle()
        assertTrue(!NativeClientStandIn.playing)
        assertEquals(ShadowClientFinishReason.CLOSE to null, renderer.finishedWith())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvMenuListsItsEntriesAndShowsTheShortcutsBesideThem() {
        // The UI mode is set to television as well as the resource qualifiers.
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val (renderer, menu) = openMenu()
        val entries = menu()!!.requireView().findViewById<RecyclerView>(R.id.list)
        // The TV menu lists seven entries.
        assertEquals(7, entries.adapter!!.itemCount)

        // Shortcuts: the list of shortcuts shows, and its Escape is sent.
        entries.item(5).findViewById<View>(R.id.menu_item_compound_item).performClick()
        settle(500)
        val shortcuts = menu()!!.requireView().findViewById<RecyclerView>(R.id.focusList)
        assertEquals(View.VISIBLE, shortcuts.visibility)
        val from = NativeClientStandIn.sent.size
        // Shortcut 5 sends scan code 1 down and up.
        shortcuts.item(5).performClick()
        settle()
        assertEquals(listOf("sendScanCode(1,true)", "sendScanCode(1,false)"), sent(from))
        assertNull(menu())
        // A shortcut closes the menu but keeps the screen running.
        assertTrue(!renderer.isFinishing)
    }
}
