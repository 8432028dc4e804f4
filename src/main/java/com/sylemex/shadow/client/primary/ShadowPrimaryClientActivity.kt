/*
 * Runs the primary streaming screen: it shows a loading overlay while the stream's channels come
 * up, hides it once video, and if needed the game, is ready, and gives up after a 90 second
 * timeout. ClientStatusListener turns channel and update events into loader text, timer restarts,
 * stream restarts and finish reasons. ClientControllerListener drives the controller menu dialog
 * and the shortcuts bottom sheet, and PreferencesListener applies setting changes to the live
 * stream. Each listener holds the activity through a WeakReference, and most shared state is a few
 * flags (finishOnTimeout, loaderFadingOut, shortcutsMenuOn, quickMenuOn) that these classes read
 * and write on the activity. Callers start it through startForResult with a game id and optional
 * ids of games to close first.
 */
package com.sylemex.shadow.client.primary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.service.analytics.Analytics.MenuEvent
import com.sylemex.shadow.common.service.analytics.Analytics.ShortcutEvents.ShortcutUseEvent
import com.sylemex.shadow.common.service.analytics.Analytics.ShortcutEvents.ShortcutsMenuOpenEvent
import com.sylemex.shadow.common.service.analytics.Analytics.UpdateEvents
import com.sylemex.shadow.common.service.analytics.Analytics.UpdateEvents.UpdatePromptShownEvent
import com.sylemex.shadow.common.service.analytics.ShortcutKey
import com.sylemex.shadow.common.service.games.GameService
import com.sylemex.shadow.common.service.games.GameService.GameStatusEvent
import com.sylemex.shadow.common.service.games.model.Game
import com.sylemex.shadow.common.service.games.model.GameFeature
import com.sylemex.shadow.common.utils.DeviceHelper
import com.sylemex.shadow.common.utils.helper.SharedPrefHelper
import com.sylemex.shadow.client.ShadowChannel
import com.sylemex.shadow.client.ShadowChannelStatus
import com.sylemex.shadow.client.ShadowClientGameProvider
import com.sylemex.shadow.client.ShadowClientInstallerStatus
import com.sylemex.shadow.client.ShadowClientMouseMode
import com.sylemex.shadow.client.ShadowClientVideoCodec
import com.sylemex.shadow.client.ShadowStatus
import com.sylemex.shadow.client.base.ShadowClientActivity
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import com.sylemex.shadow.client.config.AsyncPrimaryClientConfigProvider
import com.sylemex.shadow.client.config.base.AsyncClientConfigProvider
import com.sylemex.shadow.client.config.base.ClientConfigProvider
import com.sylemex.shadow.client.primary.control.ShadowMenuDialogFragment
import com.sylemex.shadow.client.primary.control.ShortcutsElement
import com.sylemex.shadow.client.primary.control.ShortcutsMenuAdapter
import com.sylemex.shadow.client.primary.input.HideLogoViewManager
import com.sylemex.shadow.client.primary.input.KeyboardTriggerManager
import com.sylemex.shadow.client.primary.input.VirtualGamepadManager
import com.sylemex.shadow.client.update.ShadowUpdateDialog
import com.sylemex.shadow.common.service.auth.AccountService
import com.sylemex.shadow.common.service.shadow.ShadowService
import com.sylemex.shadow.common.widget.view.SpaceItemDecoration
import com.sylemex.shadow.player.ShadowStatusCallback
import com.sylemex.shadow.settings.SettingsActivity
import com.sylemex.shadow.settings.SettingsActivityV2
import com.sylemex.shadowcloudgaming.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

import f.a.a.a.b_2

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers.io

import kotlinx.android.synthetic.main.activity_shadow_client_primary.*

import org.koin.android.ext.android.inject

import timber.log.Timber

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Supplies the base ShadowClientActivity with its layout, its status callback and an asynchronous
 * config provider, and layers input handling, menus and the loading overlay on top of the stream.
 */
class ShadowPrimaryClientActivity : ShadowClientActivity() {

    /**
     * Koin's inject() is lazy, so each service is resolved on first use rather than at
     * construction.
     */
    private val shadowService: ShadowService by inject()
    private val accountService: AccountService by inject()
    private val gameService: GameService by inject()
    private val preferences: SharedPrefHelper by inject()

    private val analytics: Analytics by inject()

    /**
     * Created with the activity itself; each listener keeps only a WeakReference, so callbacks
     * that outlive the screen stop acting once it is collected instead of keeping it reachable.
     */
    private val statusCallback = ClientStatusListener(this)
    private val controllerCallback = ClientControllerListener(this)
    private val preferencesCallback = PreferencesListener(this)

    /**
     * Read once, on first access: null when the intent lacks the game id extra or when findGame
     * yields null for it.
     */
    private val game: Game? by lazy {
        intent?.getStringExtra(EXTRA_GAME_ID)?.let { gameId ->
            gameService.findGame(gameId)
        }
    }

    /**
     * Ids that resolve to no game are dropped by mapNotNull; the list itself is null only when the
     * extra is absent, and an empty array gives an empty list.
     */
    private val pendingCloseGames: List<Game>? by lazy {
        intent?.getStringArrayExtra(EXTRA_PENDING_CLOSE_GAMES_ID)?.mapNotNull { gameId ->
            gameService.findGame(gameId)
        }
    }

    private var shortcutAdapter: ShortcutsMenuAdapter? = null
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Both disposables start already disposed, so dispose() and restart logic can run before any
     * subscription exists without a null check.
     */
    private var connexionTimeoutDisposable: Disposable = Disposables.disposed()
    private var gameStatusDisposable: Disposable = Disposables.disposed()
    /**
     * Stays true, so the timeout ends the session, until onVideoAvailable finds a game that is not
     * yet installed; after that the timeout only hides the loader and shows a toast.
     */
    private var finishOnTimeout: Boolean = true
    /**
     * True while hideLoading's delayed fade is pending or running, which lets showLoading
     * interrupt a fade-out instead of treating the loader as already shown.
     */
    private var loaderFadingOut = false

    /**
     * Shared with the bottom sheet callback and the controller listener to tell which of the two
     * menus is currently open.
     */
    var shortcutsMenuOn = false
    var quickMenuOn = false

    /**
     * Receives the id of the tapped ShortcutsElement, which must match one of the branches in
     * buildShortcuts.
     */
    interface OnClickShortcut {
        fun onClick(id: Int)
    }

    /**
     * Asks the controller to stop every game named in the intent's pending-close list. A game
     * whose provider string is not a ShadowClientGameProvider name is logged and skipped by
     * return@forEach, and the remaining games are still handled; nothing is sent when the client
     * or its controller is null.
     */
    private fun closePendingGames() = pendingCloseGames?.forEach { game ->
        val provider = try {
            ShadowClientGameProvider.valueOf(game.provider)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Unknown provider for pending game")
            return@forEach
        }
        // Takes the value of the GAMEPAD_UI feature if the game has it, otherwise passes an empty
        // string.
        val gameFeature = game.features.find { it == GameFeature.GAMEPAD_UI }?.value ?: ""
        shadowClient?.controller?.stopGame(provider, game.appId, gameFeature)
    }

    /**
     * Fades the loader out after a 1500 ms start delay and marks it GONE only when the fade
     * completes; a loader that is already GONE is left alone.
     */
    private fun hideLoading() {
        if (shadow_loading.visibility == View.GONE) return
        loaderFadingOut = true
        shadow_loading.animate()
                .alpha(0f)
                .withEndAction {
                    loaderFadingOut = false
                    shadow_loading.visibility = View.GONE
                    shadow_loading.alpha = 0f
                }
                .setStartDelay(1500)
                .start()
    }

    /**
     * Waits for the given game to report isInstalled and then hides the loader. Both list and
     * single status events are reduced to this game's entry, and only the first installed match
     * counts. If none arrives within 3 seconds the error is only logged, so the 90 second
     * connection timer, with finishOnTimeout false, later hides the loader and shows the detection
     * toast.
     */
    private fun hideLoadingOnGameRunning(game: Game) {
        // Drops any earlier watcher so that at most one subscription waits on game status.
        gameStatusDisposable.dispose()
        gameStatusDisposable =
            gameService.start()
                    .flatMapObservable { gameService.observeStatus() }
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .filter { event ->
                        event is GameStatusEvent.GameListStatusEvent || event is GameStatusEvent.GameSingleStatusEvent
                    }
                    .map { event ->
                        when(event) {
                            is GameStatusEvent.GameListStatusEvent -> event.games

                            is GameStatusEvent.GameSingleStatusEvent -> listOf(event.game)

                            else -> throw IllegalStateException()
                        }
                    }
                    .map { games -> games.filter { it.id == game.id } }
                    .filter { it.isNotEmpty() }
                    .map { it.first() }
                    .filter { it.isInstalled }
                    .firstOrError()
                    .timeout(3, TimeUnit.SECONDS)
                    .observeOn(mainThread())
                    .subscribe(
                        {
                            // Cancelling the timer here keeps TimeoutConsumer from later showing
                            // the detection toast for a game that did start.
                            stopTimeoutTimer()
                            hideLoading()
                        },
                        { e -> Timber.e(e, "Error checking game status") }
                    )
    }

    // Presses the given keyboard scan codes, then releases them after a short delay
    private fun pressKeysScanCode(vararg scancodes: Int) {
        // Runs on its own thread because the 100 ms sleep would otherwise block the caller. Every
        // key goes down in argument order, and after the pause every key comes up in the same
        // order.
        Thread(
            Runnable {
                for (scancode in scancodes)
                    // Codes above Short.MAX_VALUE wrap when converted, for example 57435 becomes
                    // 57435 - 65536 = -8101, and that short value is what the controller receives.
                    shadowClient?.controller?.sendScanCode(scancode.toShort(), true)
                try {
                    // An interrupt only cuts the pause short; the key-up loop still runs, so no
                    // key is left held.
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    // Interrupted, ignoring
                }
                for (scancode in scancodes)
                    shadowClient?.controller?.sendScanCode(scancode.toShort(), false)
            }
        ).start()
    }

    private fun setLoaderTitle(title: String) {
        val text = findViewById<TextView>(R.id.shadow_loading_title)
        text.text = title
    }

    /**
     * Glide loads the URL into the loader background with the b_2(10) bitmap transform and a
     * cross-fade.
     */
    private fun setLoadingImage(imageUrl: String) {
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.bitmapTransform(b_2(10)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById(R.id.shadow_loading_background))
    }

    /**
     * Relative mouse mode is requested only on API 26 and above; it is reapplied on every generic
     * motion event as well as in onCreate.
     */
    private fun setRelativeModeIfAvailable() {
        if (Build.VERSION.SDK_INT >= 26) {
            shadowView?.setMouseMode(ShadowClientMouseMode.RELATIVE)
        }
    }

    /**
     * The overlay menu button starts hidden; a click toggles the controller menu with analytics
     * tracking on.
     */
    private fun setupOverlayMenu() {
        controller_menu.visibility = View.GONE
        controller_menu.setOnClickListener { controllerCallback.toggleControllerMenu(true) }
    }

    /**
     * Always updates the status text, but if the update dialog is showing it dismisses it and
     * returns without touching the loader's visibility. A loader that is fully visible and not
     * fading is left as is. Otherwise the pending fade is cancelled and the loader fades back to
     * full opacity.
     */
    private fun showLoading(status: String) {
        shadow_loading_text.text = status
        val updateDialog = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_UPDATE) as? ShadowUpdateDialog
        updateDialog?.let {
            it.dismiss()
            return
        }
        // A loader that is visible but in the middle of hideLoading's fade still gets past this
        // check, so a new status reverses the fade.
        if (shadow_loading.visibility == View.VISIBLE && !loaderFadingOut) { return }
        shadow_loading.animate().cancel()
        loaderFadingOut = false
        shadow_loading.animate()
                .alpha(1f)
                .withStartAction {
                    shadow_loading.visibility = View.VISIBLE
                }
                .withEndAction {
                    shadow_loading.alpha = 1f
                }
                .start()
    }

    /**
     * Restarts the connection timeout from zero. Each call disposes the previous timer, so every
     * channel STARTED status gives the connection a fresh TIMEOUT_DELAY of 90 000 ms.
     */
    private fun startTimeoutTimer() {
        stopTimeoutTimer()
        // onTerminateDetach drops the chain's references once the timer ends, and TimeoutConsumer
        // holds the activity only weakly.
        connexionTimeoutDisposable =
                Observable.timer(TIMEOUT_DELAY, TimeUnit.MILLISECONDS)
                        .subscribeOn(io())
                        .onTerminateDetach()
                        .observeOn(mainThread())
                        .subscribe(TimeoutConsumer(this))
    }

    private fun stopTimeoutTimer() = connexionTimeoutDisposable.dispose()

    /**
     * Builds the seven shortcuts, ids 0 to 6, that the click listener below maps to key presses.
     * On TV the list is vertical and keeps focus inside itself; elsewhere it sits in a bottom
     * sheet, scrolls horizontally, and a collapse of the sheet hands control back to the
     * controller menu.
     */
    fun buildShortcuts(recyclerViewAttached: RecyclerView) {
        val items = arrayListOf<ShortcutsElement>()
        items.add(ShortcutsElement(0, R.string.shortcut_close_window, R.drawable.ic_shortcuts_close_window, R.drawable.ic_shortcuts_close_window_keys))
        items.add(ShortcutsElement(1, R.string.shortcut_start_panel, R.drawable.ic_shortcuts_start_panel, R.drawable.ic_shortcuts_start_panel_keys))
        items.add(ShortcutsElement(2, R.string.shortcut_showhide_desktop, R.drawable.ic_shortcuts_windows_desktop, R.drawable.ic_shortcuts_windows_desktop_keys))
        items.add(ShortcutsElement(3, R.string.shortcut_multi_tasking, R.drawable.ic_shortcuts_multitasking, R.drawable.ic_shortcuts_multitasking_keys))
        items.add(ShortcutsElement(4, R.string.shortcut_screenshot, R.drawable.ic_shortcuts_screenshot, R.drawable.ic_shortcuts_screenshot_keys))
        items.add(ShortcutsElement(5, R.string.shortcut_escape, R.drawable.ic_shortcuts_escape, R.drawable.ic_shortcuts_escape_keys))
        items.add(ShortcutsElement(6, R.string.shortcut_taskmanager, R.drawable.ic_shortcuts_taskmanager, R.drawable.ic_shortcuts_taskmanager_keys))

        shortcutAdapter = ShortcutsMenuAdapter(items)

        // Starts as a default vertical manager; it is replaced on TV and switched to horizontal
        // otherwise.
        var layoutManager = LinearLayoutManager(this)

        if (DeviceHelper.isTv(this)) {
            layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                // Pins focus at the ends of the list: with seven items, DOWN on position 6 and UP
                // on position 0 both return the focused view, so D-pad focus cannot leave the
                // list.
                override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
                    if (direction == View.FOCUS_DOWN && getPosition(focused) == itemCount - 1) {
                        return focused
                    }
                    if (direction == View.FOCUS_UP && getPosition(focused) == 0) {
                        return focused
                    }
                    return super.onInterceptFocusSearch(focused, direction)
                }
            }
            recyclerViewAttached.addItemDecoration(SpaceItemDecoration(20, RecyclerView.VERTICAL))
        } else {
            // bottomSheetBehavior is set only on this branch, so on TV it stays null and every
            // later ?. access on it is skipped.
            bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            recyclerViewAttached.addItemDecoration(SpaceItemDecoration(25, RecyclerView.HORIZONTAL))
            recyclerViewAttached.isNestedScrollingEnabled = false
            bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Acts only when the user collapses the sheet while the shortcuts menu is open
                    // and the quick menu is not: it tracks the event, clears the shortcut state,
                    // then toggles the controller menu, which shows it if no menu fragment is
                    // present.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED &&
                            !quickMenuOn &&
                            shortcutsMenuOn) {
                        analytics.track(ShortcutsMenuOpenEvent())
                        // Collapsing first sets shortcutsMenuOn false, so the following toggle
                        // does not collapse the sheet a second time.
                        controllerCallback.collapseShortcutsMenu()
                        controllerCallback.toggleControllerMenu()
                    }
                }

            })
        }

        recyclerViewAttached.layoutManager = layoutManager
        recyclerViewAttached.adapter = shortcutAdapter
        // Each known id sends a fixed set of scan codes and tracks the matching ShortcutKey name;
        // an unknown id sends nothing but still closes the menu below.
        shortcutAdapter?.setListener(object : OnClickShortcut {
            override fun onClick(id: Int) {
                Timber.d("Shortcut ID =  " + id)
                // Keys are sent as PC set 1 scan codes
                when (id) {
                    0 -> {
                        pressKeysScanCode(56, 62)
                        analytics.track(ShortcutUseEvent(ShortcutKey.Altf4.name))
                    }
                    1 -> {
                        pressKeysScanCode(57435)

                        analytics.track(ShortcutUseEvent(ShortcutKey.Win.name))
                    }
                    2 -> {
                        pressKeysScanCode(57435, 32)
                        analytics.track(ShortcutUseEvent(ShortcutKey.Wind.name))
                    }
                    3 -> {
                        pressKeysScanCode(56, 15)
                        analytics.track(ShortcutUseEvent(ShortcutKey.Alttab.name))
                    }
                    4 -> {
                        pressKeysScanCode(57435, 57399)
                        analytics.track(ShortcutUseEvent(ShortcutKey.Winprintscr.name))
                    }
                    5 -> {
                        pressKeysScanCode(1)

                        analytics.track(ShortcutUseEvent(ShortcutKey.Esc.name))
                    }
                    6 -> {
                        // The three keys are held together: all three go down, then all three come
                        // up 100 ms later.
                        pressKeysScanCode(29, 56, 57427)
                        analytics.track(ShortcutUseEvent(ShortcutKey.Ctrlaltdel.name))
                    }
                    else -> {}
                }
                // On TV, resume toggles the controller menu and collapses the shortcuts state; on
                // other devices only the bottom sheet is collapsed.
                if (DeviceHelper.isTv(this@ShadowPrimaryClientActivity)) controllerCallback.resume()
                else controllerCallback.collapseShortcutsMenu()
            }

        })

    }

    /**
     * These are assigned in onCreate, and the dispatch overrides below read them, so an event
     * delivered before onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var inputManager: InputMethodManager
    private lateinit var hideLogoViewManager: HideLogoViewManager
    private lateinit var keyboardGestureManager: KeyboardTriggerManager
    private lateinit var virtualGamepadManager: VirtualGamepadManager

    /**
     * Lets the logo manager see the event and reasserts relative mouse mode before normal
     * dispatch; the event is never consumed here.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        hideLogoViewManager.handle(event)
        setRelativeModeIfAvailable()
        return super.dispatchGenericMotionEvent(event)
    }

    /**
     * Track whether BACK and gamepad START are currently held, so that pressing both opens the
     * controller menu.
     */
    private var selectPressed = false
    private var startPressed = false

    /**
     * Each flag follows its key's latest action. Example: BACK down sets selectPressed; START down
     * then makes both true, the menu toggles and that event is consumed. Any other action, such as
     * key up, clears the flag, and lone presses fall through to normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == event.keyCode || KeyEvent.KEYCODE_BUTTON_START == event.keyCode) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode)
                selectPressed = event.action == KeyEvent.ACTION_DOWN
            if (KeyEvent.KEYCODE_BUTTON_START == event.keyCode)
                startPressed = event.action == KeyEvent.ACTION_DOWN
            if (selectPressed && startPressed) {
                controllerCallback.toggleControllerMenu()
                return true
            }
        }
        return super.dispatchKeyEvent(event)

    }

    /**
     * Touches go to the logo manager and the keyboard gesture manager first and are then always
     * passed on to the views.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        hideLogoViewManager.handle(event)
        keyboardGestureManager.handle(event)
        return super.dispatchTouchEvent(event)
    }

    override fun getAsyncClientConfigProvider(): AsyncClientConfigProvider<out ClientConfigProvider> {
        // The provider is given the application context rather than the activity.
        return AsyncPrimaryClientConfigProvider(applicationContext, shadowService, accountService)
    }

    override fun getStatusCallback(): ShadowStatusCallback {
        return statusCallback
    }

    override fun getContentResId(): Int {
        return R.layout.activity_shadow_client_primary
    }

    /**
     * The managers are created before the preference listener is registered because that listener
     * and the gamepad status both use virtualGamepadManager. Shortcuts are built only on non-TV
     * devices, which is also where bottomSheetBehavior gets set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        hideLogoViewManager = HideLogoViewManager(controller_menu)
        virtualGamepadManager = VirtualGamepadManager(controller_gamepad, 1)
        keyboardGestureManager = KeyboardTriggerManager(controllerCallback, virtualGamepadManager)
        setupOverlayMenu()
        setRelativeModeIfAvailable()
        game?.name?.let { setLoaderTitle(it) }
        game?.image?.let { setLoadingImage(it) }
        showLoading(getString(R.string.shadow_client_status_starting))
        preferences.registerListener(preferencesCallback)
        if (!DeviceHelper.isTv(this)) {
            val recyclerView = findViewById<RecyclerView>(R.id.shortcuts_menu_recycler_view)
            buildShortcuts(recyclerView)
        }
    }

    /**
     * Disposes the timeout and game-status subscriptions so neither fires into a destroyed
     * activity, and clears the shortcut adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        connexionTimeoutDisposable.dispose()
        gameStatusDisposable.dispose()
        shortcutAdapter?.clear()
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        hideLogoViewManager.handle(event)
        setRelativeModeIfAvailable()
        return super.onGenericMotionEvent(event)
    }

    /**
     * D-pad center toggles the controller menu and is consumed; every other key goes to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (KeyEvent.KEYCODE_DPAD_CENTER == event.keyCode) {
            true -> {
                controllerCallback.toggleControllerMenu()
                return true
            }
            false -> super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        private const val EXTRA_GAME_ID = "extra_game_id"
        private const val EXTRA_PENDING_CLOSE_GAMES_ID = "extra_pending_close_games_id"

        private const val FRAGMENT_TAG_MENU = "fragment_tag_menu"
        private const val FRAGMENT_TAG_UPDATE = "fragment_tag_update"

        /**
         * Connection timeout in milliseconds, that is 90 seconds, restarted on each channel start.
         */
        private const val TIMEOUT_DELAY = 90_000L

        /**
         * With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task gets the new
         * intent instead of a second instance being created. The default empty list is stored as
         * an empty array, so pendingCloseGames becomes an empty list rather than null.
         */
        private fun createIntent(context: Context, gameId: String, pendingCloseGamesId: List<String> = emptyList()) =
                Intent(context, ShadowPrimaryClientActivity::class.java).apply {
                    putExtra(EXTRA_GAME_ID, gameId)
                    putExtra(EXTRA_PENDING_CLOSE_GAMES_ID, pendingCloseGamesId.toTypedArray())
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }

        fun startForResult(activity: Activity, gameId: String, pendingCloseGamesId: List<String> = emptyList()) {
            activity.startActivityForResult(createIntent(activity, gameId, pendingCloseGamesId), 1000)
        }
    }

    /**
     * Runs once when the 90 second timer fires, and does nothing if the activity is gone. With
     * finishOnTimeout set, the session ends with TIMEOUT_PRIMARY; otherwise, when a game is set,
     * the loader is hidden and a toast reports that the game start could not be detected.
     */
    private class TimeoutConsumer(activity: ShadowPrimaryClientActivity) : Consumer<Any> {

        private val thisRef = WeakReference(activity)

        override fun accept(t: Any) {
            thisRef.get()?.let {
                if (it.finishOnTimeout) {
                    it.finish(ShadowClientFinishReason.TIMEOUT_PRIMARY)
                } else {
                    if (it.game != null) {
                        it.hideLoading()
                        it.stopTimeoutTimer()
                        Toast.makeText(it, it.getString(R.string.player_error_game_start_detection), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Handles both the menu dialog's actions and the keyboard trigger gesture; every action first
     * resolves the activity through its WeakReference and is skipped if it is gone.
     */
    private class ClientControllerListener(activity: ShadowPrimaryClientActivity) : ShadowMenuDialogFragment.Callback, KeyboardTriggerManager.KeyboardTriggerCallback {

        private val thisRef = WeakReference(activity)

        override fun home() {
            thisRef.get()?.finish(ShadowClientFinishReason.CLOSE)
        }

        /**
         * showKeyboard's work is posted 300 ms later, so the menu toggle here runs first.
         */
        override fun keyboard() {
            showKeyboard()
            toggleControllerMenu()
        }

        override fun power() {
            thisRef.get()?.finish(ShadowClientFinishReason.ASKED_TO_SHUTDOWN)
        }

        /**
         * Stops the current game when its provider name is known, then always finishes with CLOSE
         * through home(). return@let leaves only the inner block on an unknown provider, so home()
         * still runs.
         */
        override fun quit() {

            thisRef.get()?.let { activity ->
                activity.game?.let { game ->
                    val provider = try {
                        ShadowClientGameProvider.valueOf(game.provider)
                    } catch (e: IllegalArgumentException) {
                        Timber.e(e, "Unknown provider for current game")
                        return@let
                    }
                    val gameFeature = game.features.find { it == GameFeature.GAMEPAD_UI }?.value ?: ""
                    activity.shadowClient?.controller?.stopGame(provider, game.appId, gameFeature)
                }
            }
            home()
        }

        override fun restart() {
            thisRef.get()?.shadowClient?.controller?.restartStream()
            toggleControllerMenu()
        }

        override fun resume() {
            toggleControllerMenu()
            collapseShortcutsMenu()
        }

        /**
         * TV devices open SettingsActivityV2 and others SettingsActivity and collapse the sheet;
         * in both cases the controller menu is toggled afterwards.
         */
        override fun settings() {
            thisRef.get()?.let {
                if (DeviceHelper.isTv(it))
                    SettingsActivityV2.launcher.launch(it)
                else {
                    SettingsActivity.launcher.launch(it)
                    collapseShortcutsMenu()
                }
            }
            toggleControllerMenu()
        }

        /**
         * Shows the overlay, expands the sheet and focuses the list before toggling. Because
         * shortcutsMenuOn is already true, a toggle that opens a new menu dialog collapses the
         * sheet again, while a toggle that dismisses an open dialog leaves the shortcuts visible.
         */
        override fun shortcuts() {
            thisRef.get()?.let { a ->
                a.container_shortcut_menu.visibility = View.VISIBLE
                a.container_shortcut_menu.setBackgroundResource(R.drawable.bg_menu_overlay)
                a.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                a.shortcutsMenuOn = true
                a.shortcuts_menu_recycler_view.requestFocus()
                toggleControllerMenu()
            }
        }

        /**
         * On TV bottomSheetBehavior is null, so only the overlay background and the flag are
         * reset.
         */
        fun collapseShortcutsMenu() {
            thisRef.get()?.let { a ->
                a.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                a.container_shortcut_menu.background = null
                a.shortcutsMenuOn = false
            }
        }


        /**
         * Handler() posts to the looper of the calling thread; 300 ms later it toggles the soft
         * keyboard and closes the shortcuts state.
         */
        override fun showKeyboard() {
            Handler().postDelayed({
                thisRef.get()?.let {
                    it.inputManager.toggleSoftInput(0, 0)
                }
                collapseShortcutsMenu()
            }, 300)
        }

        /**
         * The menu fragment found by tag, not quickMenuOn, decides whether the menu opens or
         * closes. Analytics is tracked only when the caller passes true, as the overlay button
         * does, and opening the menu always collapses an open shortcuts sheet.
         */
        fun toggleControllerMenu(analytics: Boolean = false) {
            thisRef.get()?.let { a ->
                val dialog = a.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_MENU) as? ShadowMenuDialogFragment
                if (dialog != null) {
                    dialog.dismiss()
                    a.quickMenuOn = false
                } else {
                    if (analytics) a.analytics.track(MenuEvent.ControllerMenuToggleEvent(!analytics))
                    ShadowMenuDialogFragment
                            .create(a.controllerCallback, a.game, a.application)
                            .show(a.supportFragmentManager, FRAGMENT_TAG_MENU)
                    if (a.shortcutsMenuOn) {
                        collapseShortcutsMenu()
                    }
                    a.quickMenuOn = true
                }
            }
        }
    }

    private class PreferencesListener(activity: ShadowPrimaryClientActivity) : SharedPreferences.OnSharedPreferenceChangeListener {

        private val thisRef = WeakReference(activity)

        /**
         * Applies only the four keys it knows and reads each new value from the changed
         * SharedPreferences; any other key is ignored.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            thisRef.get()?.let { a ->
                if (key == a.getString(R.string.pref_key_rendering_pinch_to_zoom))
                    a.shadowView?.setZoomable(sharedPreferences.getBoolean(a.getString(R.string.pref_key_rendering_pinch_to_zoom), false))
                if (key == a.getString(R.string.pref_key_ocapture_quality)) {
                    // The quality is stored as a string: "10000" sends setBitrate(10000), a
                    // missing value sends 0, and a non-numeric string makes Integer.parseInt throw
                    // NumberFormatException.
                    val rate: Int = sharedPreferences
                        .getString(a.getString(R.string.pref_key_ocapture_quality), null)
                        ?.let { Integer.parseInt(it) } ?: 0
                    a.shadowClient?.controller?.setBitrate(rate)
                }
                if (key == a.getString(R.string.pref_key_ocapture_hevc)) {
                    var useHEVC = sharedPreferences.getBoolean(a.getString(R.string.pref_key_ocapture_hevc), false)
                    val videoCodec = if (useHEVC) ShadowClientVideoCodec.H265 else ShadowClientVideoCodec.H264
                    a.shadowClient?.controller?.setVideoCodec(videoCodec)
                }
                if (key == a.getString(R.string.pref_key_gamepad_virtual)) {
                    val virtual = sharedPreferences.getBoolean(a.getString(R.string.pref_key_gamepad_virtual), false)
                    // The controller is attached before connect and detached only after
                    // disconnect, so the manager always has a controller while connected.
                    if (virtual) {
                        a.virtualGamepadManager.setController(a.shadowClient?.controller)
                        a.virtualGamepadManager.connect()
                    } else {
                        a.virtualGamepadManager.disconnect()
                        a.virtualGamepadManager.setController(null)
                    }
                }
            }
        }
    }

    /**
     * Maps stream channel statuses to loader text, timeout restarts, stream restarts and finish
     * reasons, and forwards update and gamepad events to dialogs and toasts.
     */
    class ClientStatusListener(activity: ShadowPrimaryClientActivity) : ShadowStatusCallback {

        private val thisRef = WeakReference(activity)

        /**
         * Each STARTED status for VM_PROXY, CTRL_CHAN and VIDEO_CHAN restarts the 90 second timer
         * and advances the loader text; VM_PROXY STOPPED ends the session with DISCONNECTED.
         */
        override fun onStatus(status: ShadowStatus) {
            thisRef.get()?.let { activity ->
                if (status.channel == ShadowChannel.VM_PROXY && status.status === ShadowChannelStatus.STARTED) {
                    activity.startTimeoutTimer()
                    activity.showLoading(activity.getString(R.string.shadow_client_status_connecting))
                }
                if (status.channel == ShadowChannel.CTRL_CHAN && status.status === ShadowChannelStatus.STARTED) {
                    activity.startTimeoutTimer()
                    activity.showLoading(activity.getString(R.string.shadow_client_status_waiting_for_shadow))
                }
                if (status.channel == ShadowChannel.VIDEO_CHAN && status.status === ShadowChannelStatus.STARTED) {
                    activity.startTimeoutTimer()
                    activity.showLoading(activity.getString(R.string.shadow_client_status_waiting_for_video))
                }
                if (status.channel == ShadowChannel.VM_PROXY && status.status === ShadowChannelStatus.STOPPED)
                    activity.finish(ShadowClientFinishReason.DISCONNECTED)

                if (status.channel == ShadowChannel.GAMEPAD_CHAN && status.status === ShadowChannelStatus.STARTED) {
                    // Applies the saved virtual-gamepad setting once the gamepad channel is up,
                    // the same way PreferencesListener does when the setting changes.
                    val virtual = activity.preferences.getBoolean(activity.getString(R.string.pref_key_gamepad_virtual), false)
                    if (virtual) {
                        activity.virtualGamepadManager.setController(activity.shadowClient?.controller)
                        activity.virtualGamepadManager.connect()
                    } else {
                        activity.virtualGamepadManager.disconnect()
                        activity.virtualGamepadManager.setController(null)
                    }
                }
                // Restart the stream after a channel error
                if (status.channel == ShadowChannel.VIDEO_CHAN
                        && status.status === ShadowChannelStatus.ERROR
                        && status.reason == 2) {
                    Handler().postDelayed({
                        activity.shadowClient?.controller?.restartStream()
                    }, 1_000)
                }
                if (status.channel == ShadowChannel.CTRL_CHAN && status.status === ShadowChannelStatus.ERROR) {
                    // A control channel error with reason 2 restarts after 500 ms; any other
                    // reason waits 3 000 ms.
                    val delay = if (status.reason == 2) 500 else 3_000
                    Handler().postDelayed({
                        activity.shadowClient?.controller?.restartStream()
                    }, delay.toLong())
                }
            }
        }

        /**
         * Once video arrives, an unknown provider finishes the session with UNKNOWN_PROVIDER; the
         * plain return leaves onVideoAvailable entirely. Otherwise pending games are closed before
         * the current one starts. A non-launcher game that is not installed keeps the loader up,
         * turns finishOnTimeout off and waits for it to install; any other game, or no game at
         * all, stops the timer and hides the loader.
         */
        override fun onVideoAvailable() {
            thisRef.get()?.let { activity ->
                activity.game?.let { game ->
                    val provider = try {
                        ShadowClientGameProvider.valueOf(game.provider)
                    } catch (e: IllegalArgumentException) {
                        activity.finish(ShadowClientFinishReason.UNKNOWN_PROVIDER)
                        return
                    }
                    // Close a game pending for closure
                    activity.closePendingGames()

                    val gameFeature = game.features.find { it == GameFeature.GAMEPAD_UI }?.value ?: ""


                    // then send a start game event
                    activity.shadowClient?.controller?.startGame(provider, game.appId, gameFeature)
                    if(game.type != "launcher" && !game.isInstalled) {
                        activity.finishOnTimeout = false
                        activity.showLoading(activity.getString(R.string.shadow_client_status_starting_game))
                        activity.hideLoadingOnGameRunning(game)
                    } else {
                        activity.stopTimeoutTimer()
                        activity.hideLoading()
                    }
                } ?: run {
                    activity.stopTimeoutTimer()
                    activity.hideLoading()
                }
            }
        }


        /**
         * If an update dialog is already showing, this call only dismisses it and returns.
         * Otherwise it shows a new dialog and stops the connection timer so the dialog is not cut
         * off after 90 seconds; onUpdateFinished restarts the timer.
         */
        override fun onUpdateAvailable(required: Boolean) {
            thisRef.get()?.let { a ->

                // an update dialog is already shown => dismiss it
                val dismissedDialog = a.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_UPDATE) as? ShadowUpdateDialog
                dismissedDialog?.apply {
                    this.dismiss()
                    return
                }

                // then show update dialog
                a.analytics.track(UpdatePromptShownEvent())
                ShadowUpdateDialog.create(a.shadowFragment?.config?.env, required, object : ShadowUpdateDialog.UpdateActionListener {

                    // Starts the update through the controller and records the install choice.
                    override fun onInstallUpdate() {
                        thisRef.get()?.let { activity ->
                            activity.shadowClient?.controller?.startUpdate()
                            activity.analytics.track(UpdateEvents.UpdateInstallEvent())
                        }
                    }

                    override fun onSkipUpdate() {
                        thisRef.get()?.let { activity ->
                            activity.analytics.track(UpdateEvents.UpdateDismissEvent())
                            // Continues the stream on the current version after recording the
                            // dismissal.
                            activity.shadowClient?.controller?.startWithoutUpdate()
                        }
                    }

                    override fun onCancel() {
                        thisRef.get()?.let { activity ->
                            activity.analytics.track(UpdateEvents.UpdateDismissEvent())
                            // Cancelling the update dialog ends the whole session with
                            // UPDATE_CANCELED.
                            activity.finish(ShadowClientFinishReason.UPDATE_CANCELED)
                        }
                    }

                    override fun onUpdateFinished() {
                        thisRef.get()?.startTimeoutTimer()
                    }

                }).show(a.supportFragmentManager, FRAGMENT_TAG_UPDATE)
                a.stopTimeoutTimer()
            }
        }

        override fun onUpdateDiskFull(index: Int) {

        }

        /**
         * When an update dialog is showing, this call only dismisses it; otherwise the stream
         * continues without the update.
         */
        override fun onUpdateError(index: Int) {
            thisRef.get()?.let { a ->

                val dismissedDialog = a.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_UPDATE) as? ShadowUpdateDialog
                dismissedDialog?.apply {
                    this.dismiss()
                    return
                }

                a.shadowClient?.controller?.startWithoutUpdate()
            }
        }

        /**
         * Only the status, current size and maximum size reach the dialog; nothing happens if no
         * update dialog is showing.
         */
        override fun onUpdateStatus(status: ShadowClientInstallerStatus, nameVersion: String?, file: String?, num: Int,
                previousSize: Int, currentSize: Int, maxSize: Int) {
            thisRef.get()?.supportFragmentManager
                    ?.findFragmentByTag(FRAGMENT_TAG_UPDATE)?.let { it as? ShadowUpdateDialog }
                    ?.setProgress(status, currentSize, maxSize)
        }

        /**
         * A null gamepad name is shown as "Virtual"; the index and name are formatted into the
         * connected or disconnected message.
         */
        override fun onGamepadStateChanged(index: Byte, connected: Boolean, name: String?) {
            thisRef.get()?.run {
                val gamepadName = name ?: "Virtual"
                Toast.makeText(
                    this,
                    getString(if(connected) R.string.player_joystick_connected else R.string.player_joystick_disconnected, index, gamepadName),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        override fun onGameStart(isNew: Boolean) {
            // nothing
        }

        override fun onGameStop(isNew: Boolean) {
            // nothing
        }


    }

}
