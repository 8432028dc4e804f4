/*
 * Builds an abstract full-screen, frameless overlay dialog that shows a navigation menu and a
 * shortcut list, both filled from the navigation state of the fragment-scoped view model. In
 * onAttach it observes that state and asks for a refresh, and each emission rebuilds both adapter
 * lists. The observer reads both lateinit adapters, so a subclass must call initOverlayItemAdapter
 * and initShortcutItemAdapter before the observer first runs, or the access throws. Menu taps go
 * through onNavigationSelected, and shortcut taps send a key combo, notify the subclass and
 * dismiss.
 */
package app.overlay

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.R
import app.renderer.RendererViewModel
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.settings.SettingsActivity
import menu.MenuAdapter
import menu.OverlayItem
import menu.NavigationId
import menu.NavigationId.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import shortcut.ShortcutAdapter
import shortcut.ShortcutId
import shortcut.ShortcutListener
import shortcut.toShortcutItem

abstract class BaseOverlayDialog : DialogFragment() {

    /**
     * Scoped to this fragment, while streamController comes from the hosting activity's scope and
     * is shared with other screens there.
     */
    protected val viewModel: OverlayViewModel by viewModel()

    protected val streamController: RendererViewModel by sharedViewModel()

    protected val analytics: Analytics by inject()

    /**
     * Set only by the init methods below, and read by the navigation observer registered in
     * onAttach.
     */
    protected lateinit var overlayItemAdapter: MenuAdapter
    protected lateinit var shortcutItemAdapter: ShortcutAdapter

    abstract fun showShortcuts()
    abstract fun onShortcutSent()

    protected open fun initOverlayItemAdapter() {
        // The adapter forwards every menu tap to onNavigationSelected, so overriding that method
        // changes how taps are handled.
        overlayItemAdapter = createOverlayItemAdapter()
    }

    protected open fun initShortcutItemAdapter() {
        shortcutItemAdapter = createShortcutItemAdapter()
    }

    /**
     * Every item except shortcuts dismisses the dialog before its action runs. Touch mode,
     * gamepads, resume and quit reach the else branch and do nothing here unless a subclass
     * overrides this method.
     */
    protected open fun onNavigationSelected(item: NavigationId) {
        // The shortcuts entry keeps the overlay open to show the shortcut list.
        if (item != NAVIGATION_ID_SHORTCUTS) dismissAllowingStateLoss()
        when (item) {
            NAVIGATION_ID_KEYBOARD -> openKeyboard()
            NAVIGATION_ID_SHORTCUTS -> openShortcuts()
            NAVIGATION_ID_SETTINGS -> openSettings()
            NAVIGATION_ID_HOME -> {
                analytics.log(Analytics.Overlay.Home())
                viewModel.stopClient()
            }
            NAVIGATION_ID_RESTART -> {
                analytics.log(Analytics.Overlay.RestartStreaming())
                viewModel.restart()
            }
            NAVIGATION_ID_POWER -> {
                analytics.log(Analytics.Overlay.Power())
                viewModel.shutdownVm()
            }
            else -> Unit
        }
    }

    protected fun createNavigationItem(item: NavigationId): OverlayItem {
        // The when has no else branch, so it must cover every NavigationId value, and a new value
        // needs its own branch here.
        return when (item) {
            NAVIGATION_ID_TOUCH_MODE -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_touch_mode,
                    icon = when (viewModel.getTouchMode()) {
                        TouchMode.TOUCH_MODE -> R.drawable.ic_overlay_touch_mode_on
                        else -> R.drawable.ic_overlay_touch_mode_off
                    }
                )
            }
            NAVIGATION_ID_SHORTCUTS -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_shortcuts,
                    icon = R.drawable.ic_overlay_shortcuts,
                    isSelected = true,
                )
            }
            NAVIGATION_ID_SETTINGS -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_settings,
                    icon = R.drawable.ic_overlay_settings,
                )
            }
            NAVIGATION_ID_KEYBOARD -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_keyboard,
                    icon = R.drawable.ic_overlay_keyboard,
                )
            }
            NAVIGATION_ID_GAMEPADS -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_gamepads,
                    icon = R.drawable.ic_overlay_gamepads,
                )
            }
            NAVIGATION_ID_HOME -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_home,
                    icon = R.drawable.ic_overlay_home,
                )
            }
            NAVIGATION_ID_RESTART -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_restart,
                    icon = R.drawable.ic_overlay_restart,
                )
            }
            NAVIGATION_ID_POWER -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_power,
                    icon = R.drawable.ic_overlay_power,
                )
            }
            NAVIGATION_ID_RESUME -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_resume,
                    icon = R.drawable.ic_overlay_resume,
                )
            }
            NAVIGATION_ID_QUIT -> {
                OverlayItem(
                    id = item,
                    title = R.string.overlay_quit,
                    icon = R.drawable.ic_overlay_quit,
                )
            }
        }
    }

    open fun openSettings() {
        // Logs the event, then starts the settings screen with this fragment's context. By then
        // the dialog has already been dismissed in onNavigationSelected.
        analytics.log(Analytics.Overlay.Settings())
        SettingsActivity.launch(requireContext())
    }

    open fun openShortcuts() {
        analytics.log(Analytics.Overlay.Shortcuts())
        analytics.logScreen(Analytics.ScreenTag.OVERLAY_SHORTCUTS)
        showShortcuts()
    }

    open fun openKeyboard() {
        analytics.log(Analytics.Overlay.Keyboard())
        streamController.showKeyboardIfNoGamepad()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then. Both dimensions are set to
        // fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the enter and exit animations on the window from the overlay style.
        dialog?.window?.attributes?.windowAnimations = R.style.OverlayDialogAnimation
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle. Each emission replaces both lists, mapping menu ids
        // through createNavigationItem and shortcut ids through toShortcutItem.
        viewModel.getNavigationItems().observe(this) {
            overlayItemAdapter.submitList(it.menuItems.map(::createNavigationItem))
            shortcutItemAdapter.submitList(it.shortcuts.map(ShortcutId::toShortcutItem))
        }
        // Called after the observer is registered, so the refreshed state reaches it.
        viewModel.refreshNavigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the frameless style and theme are set before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.OverlayDialogTheme)
    }

    private fun createOverlayItemAdapter() = MenuAdapter(::onNavigationSelected)

    private fun createShortcutItemAdapter() = ShortcutAdapter(object : ShortcutListener {
        // Logs the shortcut name, sends the combo, lets the subclass react through onShortcutSent,
        // and only then dismisses.
        override fun onShortcutSelected(id: ShortcutId) {
            analytics.log(Analytics.OverlayShortcuts.Send(id.name))
            viewModel.sendKeyCombo(id)
            onShortcutSent()
            dismissAllowingStateLoss()
        }
    })
}
