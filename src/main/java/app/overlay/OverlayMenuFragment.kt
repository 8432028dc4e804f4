/*
 * Shows a full-screen overlay dialog with navigation buttons, two sub-menus (gamepad and touch
 * mode) in a view flipper, and a bottom sheet of shortcuts. onCreateView sets up the window,
 * inflates the binding and then wires the gestures, bottom sheet, adapters and view model
 * observers. Button clicks go through onNavigationSelected, which handles the gamepad and
 * touch-mode ids itself by switching the flipper and passes every other id to the base dialog. The
 * navigation-items observer decides which buttons are visible, and it registers the touch-mode
 * observer only when that id is offered.
 */
package app.overlay

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.remote.input.WindowFlags
import app.ui.binding.OverlayMenuBinding
import app.banner.SpacingDecoration
import com.sylemex.shadow.client.renderer.overlay.views.OverlayMenuItemButton
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import menu.NavigationId
import menu.OverlayItem

class OverlayMenuFragment : BaseOverlayDialog() {

    /**
     * Set in onCreateView before any setup call that reads it, so those calls must stay after the
     * inflate.
     */
    private lateinit var binding: OverlayMenuBinding
    /**
     * Null until setupBottomSheet runs, so the shortcut show and hide paths use safe calls.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private val disposables = CompositeDisposable()

    private fun bindOverlayItem(
        layout: OverlayMenuItemButton,
        overlayMenuItem: OverlayItem,
    ) {
        // The drawable may be null, and it is passed to setIcon unchanged.
        val drawable =
            AppCompatResources.getDrawable(requireContext(), overlayMenuItem.icon)
        val title = getString(overlayMenuItem.title)
        layout.setIcon(drawable)
        layout.setTitle(title)
        // Clicks go through onNavigationSelected, so gamepad and touch-mode items toggle their
        // sub-menu here instead of reaching the base dialog.
        layout.setOnClickListener { onNavigationSelected(overlayMenuItem.id) }
    }

    /**
     * open the sub-menu for trackpad mode, if this fragment
     * has been launched for that function
     */
    private fun openTrackpadSubmenuIfRequested() {
        // A missing arguments bundle or a missing key both give false, so a fragment built without
        // newInstance opens no sub-menu.
        val openSubMenuX = arguments?.getBoolean(EXTRA_OPEN_TRACKPAD_SUBMENU, false) ?: false

        if (openSubMenuX) {
            // Runs last in onCreateView, after the flipper exists. With the flipper on child 0,
            // the toggle below opens the touch sub-menu rather than closing it.
            binding.subMenuItemB.isSelected = true
            handleTouchModeNavigation(NavigationId.NAVIGATION_ID_TOUCH_MODE)
        }
    }

    /**
     * @return true if the navigation id was handled here, false if it was not
     */
    private fun handleGamepadNavigation(navigationId: NavigationId): Boolean {
        if (navigationId == NavigationId.NAVIGATION_ID_GAMEPADS) {
            analytics.log(Analytics.Overlay.Gamepad())
            // Clears the touch-mode button's highlight, because the flipper shows only one
            // sub-menu at a time.
            binding.subMenuItemB.isSelected = false
            // A true result means the gamepad sub-menu was already showing and has just been
            // closed, so there is no focus to set up.
            if (toggleSubMenu(SubMenu.SUBMENU_GAMEPAD_MODE)) {
                return true
            }
            binding.gamepadSubMenu.requestViewFocus()
            // When the gamepad sub-menu loses focus, it is closed only if it is still the
            // displayed child, so a later switch to the touch sub-menu is not undone.
            binding.gamepadSubMenu.onLoseFocus = {
                hideSubMenuIfShown(SubMenu.SUBMENU_GAMEPAD_MODE, binding.subMenuItem)
            }
            return true
        }

        return false
    }

    /**
     * @return true if the navigation id was handled here, false if it was not
     */
    private fun handleTouchModeNavigation(navigationId: NavigationId): Boolean {
        if (navigationId == NavigationId.NAVIGATION_ID_TOUCH_MODE) {
            analytics.log(Analytics.Overlay.MouseMode())
            binding.subMenuItem.isSelected = false
            // Same toggle rule as the gamepad path, but here no focus is requested when the
            // sub-menu opens.
            if (toggleSubMenu(SubMenu.SUBMENU_TOUCH_MODE)) {
                return true
            }

            binding.touchModeSubMenu.onLoseFocus = {
                hideSubMenuIfShown(SubMenu.SUBMENU_TOUCH_MODE, binding.subMenuItemB)
            }
            return true
        }

        return false
    }

    /**
     * Checks the flipper first, so a focus loss that arrives after another sub-menu has opened
     * leaves that sub-menu and its button alone.
     */
    private fun hideSubMenuIfShown(subMenu: SubMenu, button: OverlayMenuItemButton) {
        // if the displayed view is the sub-menu we want to hide
        if (binding.flipper.displayedChild == subMenu.value) {
            binding.flipper.displayedChild = SubMenu.NONE.value
            button.isSelected = false
        }
    }

    private fun hideSystemBars(root: View) {
        // API 30 and below use the legacy visibility flags. Newer versions use the insets
        // controller, where a swipe shows the bars only for a moment.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            applyImmersiveFlags()
        } else {
            val controller = ViewCompat.getWindowInsetsController(root)
            controller?.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller?.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    private fun applyImmersiveFlags() {
        // Sticky immersive mode: both bars stay hidden and the layout is sized as if they were
        // absent, so content does not jump when they show briefly.
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    private fun hideNavigationItem(navigationId: NavigationId) {
        // Ids that findNavigationButton does not map give null and are skipped.
        findNavigationButton(navigationId)?.run {
            visibility = View.GONE
        }
    }

    /**
     * Maps each navigation id to its fixed button in the layout. Any other id has no button, so
     * both showing and hiding it do nothing.
     */
    private fun findNavigationButton(navigationId: NavigationId): OverlayMenuItemButton? =
        when (navigationId) {
            NavigationId.NAVIGATION_ID_HOME -> binding.menuItemA
            NavigationId.NAVIGATION_ID_RESTART -> binding.menuItemB
            NavigationId.NAVIGATION_ID_SETTINGS -> binding.menuItemC
            NavigationId.NAVIGATION_ID_SHORTCUTS -> binding.menuItemD
            NavigationId.NAVIGATION_ID_KEYBOARD -> binding.menuItemE
            NavigationId.NAVIGATION_ID_GAMEPADS -> binding.subMenuItem
            NavigationId.NAVIGATION_ID_TOUCH_MODE -> binding.subMenuItemB
            else -> null
        }

    private fun setupGestureDetector() {
        val gestureDetector =
            GestureDetectorCompat(
                binding.root.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true on down lets the detector receive the rest of the gesture.
                    // Without it, a tap could never be confirmed.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    // Fires only once the double-tap timeout passes with no second tap, so a
                    // single tap that reaches the root closes the overlay.
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        analytics.log(Analytics.Overlay.Dismiss())
                        dismissAllowingStateLoss()
                        return true
                    }
                },
            )

        // Returns the detector's result, so the root consumes the events the detector handled.
        binding.root.setOnTouchListener { _: View?, event: MotionEvent ->
            gestureDetector.onTouchEvent(event)
        }
    }

    private fun observeViewModel() {
        // Set once from the view model at creation time. The observers below keep the other
        // sub-menu toggles in step with live data.
        binding.gamepadSubMenu.setVirtualGamepadAvailable(viewModel.canShowOverlay())

        streamController.virtualGamepadState.observe(this) {
            binding.gamepadSubMenu.setVirtualGamepadEnabled(it)
        }

        viewModel.getOverlayVisible().observe(this) {
            binding.gamepadSubMenu.setAnyGamepadConnected(it)
        }

        streamController.gamepadAsMouse.observe(this) {
            binding.gamepadSubMenu.setGamepadAsMouseEnabled(it)
        }

        // Clicks only log and ask the view model to toggle. The sub-menu's shown state changes
        // when the observed data changes, not here.
        binding.gamepadSubMenu.setOnClickVirtualGamepad {
            analytics.log(Analytics.OverlayMenuGamepad.VirtualController())
            viewModel.toggleGamePadVirtual()
        }

        binding.gamepadSubMenu.setOnClickGamepadAsMouse {
            analytics.log(Analytics.OverlayMenuGamepad.GamepadAsMouse())
            viewModel.toggleGamepadToMouse()
        }
    }

    private fun observeTouchMode() {
        // The when covers both TouchMode values, and the chosen event is logged before the mode is
        // sent to the view model.
        binding.touchModeSubMenu.setTouchModeListener { touchMode ->
            val touchModeEvent =
                when (touchMode) {
                    TouchMode.TOUCH_MODE -> Analytics.OverlayMenuTouchMode.Touch()
                    TouchMode.TRACKPAD_MODE -> Analytics.OverlayMenuTouchMode.Trackpad()
                }
            analytics.log(touchModeEvent)
            viewModel.setTouchMode(touchMode)
        }
        // Each emitted mode updates both the touch button's icon and the sub-menu's selection, so
        // they stay in step with the stored mode.
        viewModel.getTouchModeData().observe(this) { touchMode ->
            val context = requireContext()
            val drawable = getTouchModeDrawable(touchMode, context)
            binding.subMenuItemB.setIcon(drawable)
            binding.touchModeSubMenu.setTouchMode(touchMode)
        }
    }

    private fun setupWindowListeners() {
        // Only needed up to API 30, where the legacy flags can be cleared by the system and must
        // be put back through these listeners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            val listener = SystemUiVisibilityListener(this)
            dialog?.window?.decorView?.setOnFocusChangeListener(FocusChangeListener(this))
            dialog?.window?.decorView?.setOnSystemUiVisibilityChangeListener(listener)
        }
    }

    private fun setupWindowInsets() {
        // Display cutout modes exist from API 28, so older versions skip the short-edges request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialog?.window?.attributes?.run {
                WindowFlags.setFlags(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
        }

        // Called before the binding is inflated; it uses only the dialog's window, and each step
        // is skipped when there is no dialog.
        setupWindowListeners()

        dialog?.window?.decorView?.let {
            hideSystemBars(it)
            // Returning CONSUMED stops insets from reaching the views below, so the content is
            // laid out without system bar padding.
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, _ -> WindowInsetsCompat.CONSUMED }
        }
    }

    private class FocusChangeListener(activity: OverlayMenuFragment) :
        View.OnFocusChangeListener {
        /**
         * A weak reference keeps the decor view's listener from holding the fragment alive; once
         * the fragment is collected, callbacks do nothing.
         */
        private val activityRef: WeakReference<OverlayMenuFragment> = WeakReference(activity)

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Regaining focus, for example after a system dialog, is when the immersive flags are
            // put back.
            if (hasFocus) {
                activityRef.get()?.applyImmersiveFlags()
            }
        }
    }

    private class SystemUiVisibilityListener(activity: OverlayMenuFragment) :
        View.OnSystemUiVisibilityChangeListener {
        private val activityRef: WeakReference<OverlayMenuFragment> = WeakReference(activity)

        override fun onSystemUiVisibilityChange(visibility: Int) {
            // Puts the flags back as soon as any one of the three bits is clear in the reported
            // visibility.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                (visibility and View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0
            ) {
                activityRef.get()?.applyImmersiveFlags()
            }
        }
    }

    private fun getTouchModeDrawable(touchMode: TouchMode, context: Context): Drawable? {
        // The else branch returns null, and setIcon receives that value unchanged.
        val drawable = when (touchMode) {
            TouchMode.TOUCH_MODE -> AppCompatResources.getDrawable(
                context,
                R.drawable.ic_baseline_touch_app_24
            )
            TouchMode.TRACKPAD_MODE -> AppCompatResources.getDrawable(
                context,
                R.drawable.ic_mouse_icon_white
            )
            else -> null
        }
        return drawable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logged on every attach, before any view exists.
        analytics.logScreen(Analytics.ScreenTag.OVERLAY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before the inflate because it touches only the dialog's window and not the binding.
        setupWindowInsets()

        binding = OverlayMenuBinding.inflate(inflater, container, false)

        setupGestureDetector()
        // Refreshes the virtual gamepad state before the observers in observeViewModel subscribe
        // to it.
        resetOverlayState()
        setupBottomSheet()
        initOverlayItemAdapter()
        initShortcutItemAdapter()
        observeViewModel()
        updateDimming()
        // Kept after the observers and adapters so the sub-menu opens on a fully wired view.
        openTrackpadSubmenuIfRequested()

        return binding.root
    }

    /**
     * NONE has no screen, so closing the flipper logs nothing.
     */
    private fun getScreenTag(subMenu: SubMenu): Analytics.ScreenTag? = when (subMenu) {
        SubMenu.SUBMENU_GAMEPAD_MODE -> Analytics.ScreenTag.OVERLAY_MENU_GAMEPAD_MODE
        SubMenu.SUBMENU_TOUCH_MODE -> Analytics.ScreenTag.OVERLAY_MENU_TOUCH_MODE
        SubMenu.NONE -> null
    }

    /**
     * @return true if the sub-menu was hidden, false if it was not
     */
    private fun toggleSubMenu(subMenu: SubMenu): Boolean {
        // Showing the same sub-menu again acts as a close. For example, with displayedChild at 2,
        // touch mode sets it to 0 and returns true. From 0 or 1, it sets 2, logs the touch-mode
        // screen and returns false.
        if (binding.flipper.displayedChild == subMenu.value) {
            binding.flipper.displayedChild = SubMenu.NONE.value

            return true
        }

        binding.flipper.displayedChild = subMenu.value

        getScreenTag(subMenu)?.let {
            analytics.logScreen(it)
        }

        return false
    }

    private fun showNavigationItem(navigationId: NavigationId) {
        findNavigationButton(navigationId)?.run {
            visibility = View.VISIBLE

            // Rebinds the icon, title and click listener each time the id is shown.
            createNavigationItem(navigationId).let {
                bindOverlayItem(this, it)
            }
        }
    }

    private fun resetOverlayState() {
        streamController.refreshVirtualGamepadState()
    }

    protected fun updateDimming() {
        // In an emergency environment the title shows and the gamepad button is disabled and drawn
        // at half opacity. Otherwise the title is hidden and the button is fully opaque and
        // enabled.
        binding.title.isVisible = viewModel.isEmergencyEnvironment()
        binding.subMenuItem.isEnabled = !viewModel.isEmergencyEnvironment()
        binding.subMenuItem.alpha = if (viewModel.isEmergencyEnvironment()) {
            0.5f
        } else {
            1f
        }
    }

    override fun onShortcutSent() {
        // The reverse of showShortcuts: the main group returns and the sheet's container is hidden
        // and collapsed.
        binding.group.visibility = View.VISIBLE
        binding.coordinatorLayout.visibility = View.INVISIBLE
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    protected fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.panel.body)
        // Shortcuts scroll sideways, and turning off nested scrolling keeps the list from driving
        // the sheet's drag.
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        binding.panel.recycler.run {
            addItemDecoration(SpacingDecoration(25, 0))
            isNestedScrollingEnabled = false
            layoutManager = linearLayoutManager
        }
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any collapse, including a user drag, hides the shortcut panel through
                // onShortcutSent.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    analytics.log(Analytics.OverlayShortcuts.Hide())
                    onShortcutSent()
                }
            }
        })
    }

    override fun showShortcuts() {
        binding.group.visibility = View.INVISIBLE
        binding.coordinatorLayout.visibility = View.VISIBLE
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Focus moves into the list so key or gamepad input lands on the shortcuts.
        binding.panel.recycler.requestFocus()
    }

    override fun onNavigationSelected(navigationId: NavigationId) {
        // Local handlers run first and return true for their own ids, so only unhandled ids reach
        // the base dialog.
        if (handleGamepadNavigation(navigationId)) return
        if (handleTouchModeNavigation(navigationId)) return
        super.onNavigationSelected(navigationId)
    }

    override fun initOverlayItemAdapter() {
        super.initOverlayItemAdapter()

        // Each emission shows and rebinds the listed items and hides every other id. For example,
        // with [HOME, GAMEPADS], only those two buttons stay visible and the rest are set to GONE.
        viewModel.getNavigationItems().observe(this) { overlayMenu ->
            // Show the navigation items that have been provided in the menu
            overlayMenu.menuItems.forEach { item ->
                showNavigationItem(item)
            }

            // Hide the navigation items that were not provided
            NavigationId.values()
                .filterNot { overlayMenu.menuItems.contains(it) }
                .forEach { item ->
                    hideNavigationItem(item)
                }

            // The touch-mode observer is registered only when touch mode is among the offered
            // items.
            if (overlayMenu.menuItems.contains(NavigationId.NAVIGATION_ID_TOUCH_MODE)) {
                observeTouchMode()
            }
        }
    }

    override fun initShortcutItemAdapter() {
        super.initShortcutItemAdapter()

        binding.panel.recycler.adapter = shortcutItemAdapter
    }

    /**
     * Each value is the flipper child index for that view. NONE, at 0, is the view shown when no
     * sub-menu is open.
     */
    private enum class SubMenu(val value: Int) {
        NONE(0),
        SUBMENU_GAMEPAD_MODE(1),
        SUBMENU_TOUCH_MODE(2),
    }

    override fun onDetach() {
        // Refreshes the virtual gamepad state again on the way out, then disposes the composite.
        // Any later additions to it are disposed at once.
        resetOverlayState()
        disposables.dispose()
        super.onDetach()
    }

    companion object {
        /**
         * Written by newInstance and read by openTrackpadSubmenuIfRequested.
         */
        private const val EXTRA_OPEN_TRACKPAD_SUBMENU = "open_trackpad_submenu"

        /**
         * Instantiates a new OverlayMenuFragment in the desired state.
         *
         * @param openTrackpadSubmenu if true, the trackpad submenu will be open
         * @return an OverlayMenuFragment object with new arguments set
         */
        fun newInstance(openTrackpadSubmenu: Boolean): OverlayMenuFragment =
            OverlayMenuFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_OPEN_TRACKPAD_SUBMENU, openTrackpadSubmenu)
                }
            }
    }
}
