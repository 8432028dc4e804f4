/*
 * Coordinates a streaming client with the app's render windows. It keeps a map from native window
 * id to a logical display and an optional window callback, starts the client when window 0
 * registers, and tears everything down when that window leaves, the client stops or the secondary
 * display is removed. The native side queries and drives the windows through ControlDelegate and
 * reports lifecycle and video transforms through ClientCallback. Touch, trackpad and mouse input
 * become motion, button and wheel messages to the controller. Auth and VM status, plus preference
 * and display events when multi-screen is enabled, are observed through Rx subscriptions that
 * stopRenderer clears.
 */
package app.renderer

import android.content.Context
import android.graphics.Matrix
import android.os.Handler
import android.util.Size
import android.view.Surface
import clientconfig.ShadowClientConfigProviderImpl
import app.gesture.GestureEvent
import app.gesture.MouseEvent
import app.gesture.TrackpadEvent
import app.clipboard.LocalClipboard
import app.mapping.InputMapper
import app.util.formatFrameRate
import app.util.formatScaling
import app.util.formatSize
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode
import com.sylemex.shadow.core.ShadowClientResolution
import com.sylemex.shadow.core.ShadowClientScreenConfiguration
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientWindowFrame
import com.sylemex.shadow.core.ShadowController
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowControlInterfaceDelegate
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.client.Shadow
import com.sylemex.shadow.core.display.DisplayEvent
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplay.PRIMARY
import com.sylemex.shadow.core.display.InternalDisplay.SECONDARY
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.models.VmInfo
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ShadowError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.libsdl.app.HIDDeviceManager
import timber.log.Timber
import java.util.ArrayList
import kotlin.math.round

/**
 * Window 0 is the default window: it must be the first to register, and its departure stops the
 * whole client. Other ids are handed out by ControlDelegate.addWindowInternal.
 */
class MultiWindowManager(private val applicationContext: Context) : KoinComponent {
    private val shadowService: ShadowService by inject()
    private val rendererService: RendererServiceInterface by inject()
    private val shadowController: ShadowController by inject()
    private val appConfiguration: ApplicationConfiguration by inject()
    private val analytics: Analytics by inject()
    private val displayManager: InternalDisplayManager by inject()
    private val clipboard: LocalClipboard by inject()
    /**
     * Public so callers can read the same preferences. ClientCallback injects its own reference
     * under the same name.
     */
    val preferences: PreferencesService by inject()
    private val inputMapper: InputMapper by inject()

    /**
     * Acquired in startClient and released and nulled in stopRenderer. It is frozen by pauseClient
     * and unfrozen by resumeClient, and both use safe calls, so they do nothing before start or
     * after stop.
     */
    private var hidDeviceManager: HIDDeviceManager? = null
    /**
     * False until the native side first asks for a window. That first request is answered with an
     * existing id instead of creating a window. stopRenderer resets it, so the skip happens once
     * per client run.
     */
    private var windowCreationPending: Boolean = false
    /**
     * Set by stopRenderer and cleared by registerWindow. unregisterWindow reads it to avoid
     * changing the external display preference while a stop is tearing windows down.
     */
    private var stopped: Boolean = false
    /**
     * Subscribed to and unsubscribed from the renderer service alongside rendererCallback. The
     * renderer uses it to query and drive the windows in the map.
     */
    private val controlDelegate = ControlDelegate()
    private val rendererCallback = ClientCallback()
    /**
     * Holds the auth and VM status subscriptions made in startClient. displayDisposables holds the
     * preference and display event ones, and stopRenderer clears both.
     */
    private val subscriptions = CompositeDisposable()
    private var disposable: Disposable = Disposable.disposed()
    // Indexed by native window id (starting at 0); first is InternalDisplay, second is optional RendererCallback
    private val windows = mutableMapOf<Short, Pair<InternalDisplay?, RendererCallback?>>()
    private val displayDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Clears only the preference and display event subscriptions. They are subscribed again on the
     * next first registration.
     */
    private fun unsubscribeFromAll() {
        displayDisposables.clear()
    }

    /**
     * Same answer as containsWindow: true only when the callback is bound to some id. A reserved
     * id with a null callback never matches.
     */
    fun isWindowRegistered(window: RendererCallback): Boolean = windows.map { it.value }.any { it.second == window }

    fun containsWindow(window: RendererCallback): Boolean = windows.any { it.value.second == window }

    /**
     * Reaches bound callbacks only. Ids that are reserved but not yet bound are skipped.
     */
    fun setAllWindowsEnabled(enabled: Boolean) = windows.values.mapNotNull { it.second }.forEach { it.setRenderingEnabled(enabled) }

    /**
     * Returns false when id 0 is missing or unbound, because the argument is non-null.
     */
    fun isPrimaryWindow(window: RendererCallback): Boolean = windows[0]?.second == window

    /** Ends every window but [except]; the client keeps running for whatever takes over next. */
    fun closeAllWindows(except: RendererCallback) = windows.values.mapNotNull { it.second }.filter { it != except }.forEach { it.finishFromError() }

    /**
     * Broadcasts the pointer capture state to every bound window, not just the focused one.
     */
    fun onPointerCaptureChanged(hasCapture: Boolean) = windows.values.mapNotNull { it.second }.forEach { it.setPointerCaptured(hasCapture) }

    /**
     * `all` is true on an empty map too. So the client is paused both when only window 0 remains
     * and after every window is gone.
     */
    fun pauseClient() {
        // Only pause when no window other than the default one exists
        if (windows.keys.all { it == 0.toShort() }) {
            rendererService.pauseClient()
            hidDeviceManager?.setFrozen(true)
        }
    }

    /**
     * The first registration must use id 0, and id 0 is refused once any entry exists. A refused
     * window is finished immediately and false is returned. Only the first successful registration
     * subscribes to events and starts the client, so pipModeEnabled is fixed by that call for the
     * rest of the run.
     */
    fun registerWindow(pipModeEnabled: Boolean, windowId: Short, window: RendererCallback): Boolean {
        Timber.e("registerWindow($windowId)")
        val firstRegistration = windows.isEmpty()
        if (firstRegistration && windowId != 0.toShort()) {
            Timber.e("Window $windowId cannot be registered without default window, forcing finish")
            window.finishFromError()
            return false
        } else if (!firstRegistration && windowId == 0.toShort()) {
            Timber.e("Window $windowId cannot be registered as others window still exist, forcing finish")
            window.finishFromError()
            return false
        } else {
            if (firstRegistration) {
                // Subscriptions come before startClient, so display and preference events that
                // arrive during startup are not missed.
                subscribeToPreferenceChanges()
                subscribeToDisplayEvents()
                startClient(pipModeEnabled)
            }
            // Clears a previous stop so that later unregisterWindow calls handle the secondary
            // display preference again.
            stopped = false

            bindWindow(windowId, window)
            return true
        }
    }

    /**
     * The first event is sent at once and each later one is delayed by index × 50 ms. A double
     * tap's four events go out at 0, 50, 100 and 150 ms.
     */
    private fun dispatchMouseEvents(windowId: Short, events: List<MouseEvent>) {
        events.forEachIndexed { index, mouseEvent ->
            if (index == 0) {
                sendMouseEvent(windowId, mouseEvent)
            } else {
                sendMouseEventDelayed(windowId, mouseEvent, delay = (index * 50).toLong())
            }
        }
    }

    /**
     * Converts one MouseEvent to the matching ShadowController call for the given window id.
     */
    private fun sendMouseEvent(windowId: Short, mouseEvent: MouseEvent) {
        when (mouseEvent) {
            is MouseEvent.MoveEvent -> {
                // Only relative motion is scaled; an absolute position, button coordinates and
                // wheel deltas pass through unchanged. kotlin.math.round rounds halves to even, so
                // x=3 and y=5 at ratio 1.5 give 4 and 8.
                val speedRatio: Float = if (mouseEvent.mode == ShadowClientMouseMode.RELATIVE) preferences.mouseSpeedRatio else 1f
                shadowController.sendMouseMotion(
                    windowId,
                    mouseEvent.mode,
                    round(mouseEvent.x * speedRatio).toInt(),
                    round(mouseEvent.y * speedRatio).toInt()
                )
            }
            is MouseEvent.ButtonEvent -> shadowController.sendMouseButton(
                windowId,
                mouseEvent.mode,
                mouseEvent.button,
                mouseEvent.x,
                mouseEvent.y,
                mouseEvent.down
            )
            is MouseEvent.WheelEvent -> shadowController.sendMouseWheel(
                windowId,
                mouseEvent.dx,
                mouseEvent.dy
            )
        }
    }

    private fun sendMouseEventDelayed(windowId: Short, mouseEvent: MouseEvent, delay: Long) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one. A new Handler is made for every delayed event.
        val handler = Handler()
        handler.postDelayed({
            sendMouseEvent(windowId, mouseEvent)
        }, delay)
    }

    /**
     * Unlike pauseClient, this resumes unconditionally, whatever windows exist.
     */
    fun resumeClient() {
        rendererService.resumeClient()

        hidDeviceManager?.setFrozen(false)
    }

    /**
     * Finds the window by the display of its bound callback, not by the display stored in the map.
     * Width and height are narrowed to Short. If no callback shows that display, only an error is
     * logged.
     */
    fun sendResolution(internalDisplay: InternalDisplay, resolution: Size, physicalWidthInDpi: Float, physicalHeightInDpi: Float) {
        windows.filterValues { it.second?.display == internalDisplay }.let {
            it.keys.firstOrNull()?.let { windowId ->
                shadowController.sendResolution(windowId, resolution.width.toShort(), resolution.height.toShort(), physicalWidthInDpi, physicalHeightInDpi)
            } ?: run {
                Timber.e("Could not send resolution, internal display $internalDisplay does not match any window")
            }
        }
    }

    /**
     * Only the default window is asked to change display mode. Nothing is done if id 0 is unbound.
     */
    private fun onDisplayPlugged(displayId: Int) {
        Timber.e("Display $displayId plugged, requesting mode")
        windows[0]?.second?.onChangeDisplayMode()
    }

    /**
     * Checks the display stored in the map, so a reserved but unbound secondary id also triggers a
     * full stop. The displayId itself only appears in logs.
     */
    private fun onDisplayUnplugged(displayId: Int) {
        Timber.e("Display $displayId unplugged")

        val windowScreenPair = windows.filterValues { it.first == InternalDisplay.SECONDARY }
        if (windowScreenPair.isEmpty()) {
            Timber.e("Display $displayId not used, not doing anything")
        } else {
            Timber.e("Display removed, stopping renderer")
            stopRenderer(null)
        }
    }

    /**
     * Finishes every bound window with e, which may be null. It then drops subscriptions and
     * callbacks, releases the HID manager, and stops and removes the client. Bound entries stay in
     * the map until each window's unregisterWindow removes them.
     */
    fun stopRenderer(e: ShadowError?) {
        Timber.i("stop($e)")

        analytics.log(Analytics.ClientLifecycle.Stop())

        // Set before the windows are notified, so unregisterWindow calls made during the stop see
        // it and skip the external display change.
        stopped = true
        // This is the same map object, not a copy.
        val windowsList = windows
        // The keys are collected into a new list before forEach. If finishFromError leads to
        // unregisterWindow removing entries during the loop, the loop still visits every original
        // id.
        windowsList.map { it.key }.forEach { controlDelegate.removeWindowWithError(it, e) }
        // An id reserved for a window that never bound has nothing to finish; left in the map, it
        // would refuse every later default window.
        windows.values.removeAll { it.second == null }
        rendererService.unsubscribe(rendererCallback)
        rendererService.unsubscribe(controlDelegate)
        unsubscribeFromAll()
        subscriptions.clear()
        disposable.dispose()

        if (hidDeviceManager != null) {
            HIDDeviceManager.release(hidDeviceManager)
            hidDeviceManager = null
        }
        // The client is stopped before it is removed.
        rendererService.stopClient()
        rendererService.removeClient()

        // Resets the first-request skip in addWindowInternal for the next client run.
        windowCreationPending = false
    }

    /**
     * Keeps the entry and its display but clears the callback, so the id stays reserved. Returns
     * the id, or null when the callback is not in the map.
     */
    fun unbindWindow(window: RendererCallback): Short? {
        val windowId = windows.entries.firstOrNull { it.value.second == window }?.key ?: run {
            Timber.e("Could not unbindWindow, window not found")
            return null
        }
        Timber.e("unbindWindow($windowId)")
        windows[windowId] = windows[windowId]!!.copy(second = null)

        return windowId
    }

    /**
     * When the id already has a callback, only the callback is swapped and the stored display is
     * kept. Otherwise the entry is written as the window's own display, which also replaces the
     * display reserved for this id by addWindowInternal.
     */
    fun bindWindow(windowId: Short, window: RendererCallback) {
        Timber.e("bindWindow($windowId)")
        val existing = windows[windowId]
        if (existing?.second != null) {
            Timber.w("Window $windowId already bound, replacing")
            windows[windowId] = existing.copy(second = window)
        } else {
            windows[windowId] = Pair(window.display, window)
        }
    }

    fun unregisterWindow(window: RendererCallback) {
        // Read before unbinding, while the callback still reports its display.
        val displayWasDefault = displayManager.isDefaultDisplay(window.display)

        val closedScreenId = unbindWindow(window)
        closedScreenId?.let { windowId ->
            Timber.e("unregisterWindow($windowId)")

            // Removes the entry entirely, unlike unbindWindow, so the id no longer appears in
            // getWindowIds.
            windows.remove(windowId)

            // A non-default window on the device's default display stops everything too.
            if (windowId == 0.toShort()) {
                Timber.w("Default window unregistered, stopping renderer")
                stopRenderer(null)
            } else if (displayWasDefault) {
                Timber.w("Window associated to device default display unregistered, stopping renderer")
                stopRenderer(null)
            }
            // Checks `stopped` after the possible stopRenderer above, so closing window 0 or the
            // default-display window never rewrites the preference. The DISABLE value is what
            // subscribeToPreferenceChanges matches to close the secondary window.
            if (window.display == SECONDARY && windows.isNotEmpty() && !stopped) {
                Timber.e("Window associated to secondary display closed, disabling external display mode")
                preferences.externalDisplayMode = ExternalDisplayMode.DISABLE
            }
        } ?: run {
            Timber.e("Could not unregisterWindow, window not bound")
        }
    }

    /**
     * Trackpad input is mapped by the injected InputMapper, and the result uses the same 50 ms
     * spacing as gestures.
     */
    fun onKeyEvent(windowId: Short, event: TrackpadEvent) {
        val mouseEvents = inputMapper.map(event)
        dispatchMouseEvents(windowId, mouseEvents)
    }

    /**
     * An absolute move to the gesture point is sent first, so the button events that follow land
     * where the finger is. The cursor is forced hidden on all bound windows for touch input.
     */
    fun onPointerEvent(windowId: Short, event: GestureEvent) {
        windows.mapNotNull { it.value.second }.forEach { it.setForceCursorInvisible(true) }
        sendMouseEvent(windowId, MouseEvent.MoveEvent(event.x, event.y, ShadowClientMouseMode.ABSOLUTE))
        val mouseEvents = map(event)
        dispatchMouseEvents(windowId, mouseEvents)
    }

    fun onMouseEvent(windowId: Short, event: MouseEvent) {
        // The forced-hidden cursor is turned on for absolute-mode events and off for any other
        // mode.
        windows.values.mapNotNull { it.second }.forEach { it.setForceCursorInvisible(event.mode == ShadowClientMouseMode.ABSOLUTE) }
        sendMouseEvent(windowId, event)
    }

    /**
     * Only Disconnected is acted on: window 0 is finished with the carried error, which, through
     * its unregisterWindow, stops the renderer. Other statuses are only logged.
     */
    private fun handleShadowServiceAuthStatus(authStatus: ShadowService.AuthStatus) {
        Timber.i("handleShadowServiceAuthStatus $authStatus")
        when (authStatus) {
            is ShadowService.AuthStatus.Disconnected -> {
                windows[0]?.second?.finishFromError(authStatus.error)
            }
            else -> Unit
        }
    }

    /**
     * Started passes the VM info on. Stopped finishes window 0 without an error. All other
     * statuses are ignored.
     */
    private fun handleShadowServiceVmStatus(vmStatus: ShadowService.VmStatus, pipModeEnabled: Boolean) {
        Timber.i("handleShadowServiceVmStatus $vmStatus")
        when (vmStatus) {
            is ShadowService.VmStatus.Started -> {
                handleVmInfo(vmStatus.vmInfo, pipModeEnabled)
            }
            is ShadowService.VmStatus.Stopped -> windows[0]?.second?.finishFromError()
            else -> Unit
        }
    }

    /**
     * For a PRIMARY session, window 0 is told DEFAULT and every other id EXTRA_WINDOW. The client
     * is connected only if none is already running, so a repeated Started status does not create a
     * second client. Remote screen and remote control sessions go to the renderer service. Any
     * other type throws.
     */
    private fun handleVmInfo(vmInfo: VmInfo, pipModeEnabled: Boolean) {
        Timber.i("handleVmInfo $vmInfo")
        when (vmInfo.sessionType) {
            VmSessionType.PRIMARY -> {
                windows.forEach { it.value.second?.onWindowModeChanged(if (it.key == 0.toShort()) DisplayMode.DEFAULT else DisplayMode.EXTRA_WINDOW) }
                if (rendererService.isClientRunning) {
                    return
                }
                connectClient(vmInfo.ip, vmInfo.port, vmInfo.token, pipModeEnabled)
            }
            VmSessionType.REMOTE_SCREEN -> {
                windows.forEach { it.value.second?.onWindowModeChanged(DisplayMode.REMOTE_SCREEN) }
                rendererService.startRemoteScreen(vmInfo)
            }
            VmSessionType.REMOTE_CONTROL -> {
                rendererService.startRemoteControl(vmInfo)
            }
            else -> throw IllegalStateException("Unhandled session type ${vmInfo.sessionType}")
        }
    }

    /**
     * The order matters: callbacks and status subscriptions are in place before
     * shadowService.start, so the statuses that start causes reach handleShadowServiceVmStatus.
     */
    private fun startClient(pipModeEnabled: Boolean) {
        Shadow.init(applicationContext)

        hidDeviceManager = HIDDeviceManager.acquire(applicationContext)
        rendererService.subscribe(rendererCallback)
        rendererService.subscribe(controlDelegate)

        subscribeToAuthStatus()
        subscribeToVmStatus(pipModeEnabled)

        shadowService.start(VmSessionType.PRIMARY)
    }

    /**
     * Skipped entirely without the multi-screen feature. With no observeOn, the handler runs on
     * whatever thread emits the change, while the other subscriptions are observed on the main
     * thread.
     */
    private fun subscribeToPreferenceChanges() {
        if (!appConfiguration.featureMultiScreen) {
            // we must not enable multi screen functionality
            return
        }

        // Handling external display configuration change
        preferences.preferenceChange
            .subscribeOn(Schedulers.io())
            .filter { it == PreferencesService.Keys.EXTERNAL_DISPLAY_MODE }
            .subscribe { key ->
                when (preferences.externalDisplayMode) {
                    // Adds the system display id of the secondary logical display, narrowed to
                    // Short.
                    ExternalDisplayMode.DUAL_SCREEN -> {
                        shadowController.addScreen(displayManager.getSystemDisplayId(SECONDARY).toShort())
                    }
                    ExternalDisplayMode.DISABLE -> {
                        // firstNotNullOfOrNull { it } yields the first map entry whose stored
                        // display is SECONDARY, or null. Only that one window is closed.
                        val secondaryDisplay = windows.filterValues { it.first == SECONDARY }.firstNotNullOfOrNull { it }
                        secondaryDisplay?.let { pair ->
                            shadowController.closeWindow(pair.key)
                        }
                    }
                    // External-only mode shuts the whole client down.
                    ExternalDisplayMode.EXTERNAL -> stopRenderer(null)
                    else -> {
                    }
                }
            }
            .addTo(displayDisposables)
    }

    private fun subscribeToDisplayEvents() {
        if (!appConfiguration.featureMultiScreen) {
            // we must not enable multi screen functionality
            return
        }

        // Display events are handled on the main thread. Added and removed events may stop or
        // reconfigure windows, and changed events are ignored.
        displayManager.displayEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { event ->
                when (event) {
                    is DisplayEvent.DisplayAdded -> onDisplayPlugged(event.displayId)
                    is DisplayEvent.DisplayChanged -> onDisplayChanged(event.displayId)
                    is DisplayEvent.DisplayRemoved -> onDisplayUnplugged(event.displayId)
                }
            }
            .addTo(displayDisposables)
    }

    private fun subscribeToAuthStatus() {
        shadowService.authStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { handleShadowServiceAuthStatus(it) }
            .addTo(subscriptions)
    }

    /**
     * skip(1) drops the first value the stream delivers, so only later VM statuses reach
     * handleShadowServiceVmStatus.
     */
    private fun subscribeToVmStatus(pipModeEnabled: Boolean) {
        shadowService.vmStatus
            .skip(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { handleShadowServiceVmStatus(it, pipModeEnabled) }
            .addTo(subscriptions)
    }

    /**
     * port.toShort() keeps the low 16 bits, so a port above 32767 becomes negative, for example
     * 50000 becomes -15536. After the client is created, window 0 resets its connection state.
     */
    private fun connectClient(ip: String, port: Int, token: String, pipModeEnabled: Boolean) {
        val clientConfig = ShadowClientConfigProviderImpl(applicationContext, appConfiguration, ip, port.toShort(), token, pipModeEnabled).getConfig()
        analytics.log(Analytics.ClientLifecycle.Start(clientConfig))
        rendererService.createClient(clientConfig)

        windows[0]?.second?.resetConnectionState()
    }

    /**
     * Answers the native client's window, screen, cursor and clipboard requests from the window
     * map and InternalDisplayManager. Ids given to the native side are keys of that map.
     */
    private inner class ControlDelegate : SimpleShadowControlInterfaceDelegate(), KoinComponent {
        override fun addWindowWithFrame(windowFrame: ShadowClientWindowFrame?): Short {
            Timber.i("addWindowWithFrame($windowFrame)")
            // The frame and offset arguments only appear in logs, so both paths create windows the
            // same way.
            return addWindowInternal()
        }

        override fun addWindowWithOffset(windowId: Short, offset: Float): Short {
            Timber.i("addWindowWithOffset($windowId, $offset)")
            return addWindowInternal()
        }

        private fun addWindowInternal(): Short {
            // The new id equals the current entry count. With only window 0 present, it is 1.
            val windowId = windows.values.size.toShort()
            Timber.i("addWindow() = $windowId")

            // The first request after a start creates nothing. It marks creation as pending and
            // returns the first key, normally 0.
            if (!windowCreationPending) {
                Timber.i("Skip window creation")
                windowCreationPending = true
                return windows.keys.first()
            }

            // -1 means no window was created. This happens when external display is disabled or
            // external-only, when no system display exists for the chosen logical display, or when
            // requestNewWindow on window 0 yields null, for example when id 0 has no bound
            // callback.
            return when {
                preferences.externalDisplayMode == ExternalDisplayMode.DISABLE -> {
                    Timber.e("External display mode is disable")
                    -1
                }
                preferences.externalDisplayMode == ExternalDisplayMode.EXTERNAL -> {
                    Timber.e("Display mode is external only")
                    -1
                }
                else -> {
                    // The new window goes to the display not used by the default window
                    val logicalDisplay = if (windows[0]?.second?.display == SECONDARY) PRIMARY else SECONDARY
                    if (displayManager.getSystemDisplayId(logicalDisplay) == -1) {
                        Timber.e("No display found for starting a new window")
                        return -1
                    }
                    windows[0]?.second?.requestNewWindow(logicalDisplay, windowId) ?: run {
                        Timber.e("No default window available for starting a new window")
                        return -1
                    }
                    // Reserves the id with its display and no callback until the new window calls
                    // bindWindow. Until then getVideoView and the size getters see no callback
                    // and return null or 0.
                    windows[windowId] = Pair(logicalDisplay, null)
                    windowId
                }
            }
        }

        /**
         * Null for unknown ids and for reserved ids whose window has not bound yet.
         */
        override fun getVideoView(windowId: Short): Surface? = windows[windowId]?.second?.getSurface()

        override fun getCursorVisibility(): Boolean {
            return true
        }

        override fun isCursorInWindow(windowId: Short): Boolean = true

        /**
         * Applies the visibility to every bound window and always reports false.
         */
        override fun setCursorVisibility(visibility: Boolean): Boolean {
            Timber.i("setCursorVisibility($visibility)")
            windows.map { it.value.second }.forEach { it?.setCursorVisible(visibility) }
            return false
        }

        /**
         * Only the target window shows the cursor at the new position, and every other bound
         * window hides it, so the cursor appears in one window at a time.
         */
        override fun setCursorPosition(windowId: Short, cursorX: Int, cursorY: Int): Boolean {
            Timber.i("setCursorPosition($windowId, $cursorX, $cursorY)")
            windows.forEach {
                if (it.key == windowId) {
                    it.value.second?.setCursorVisible(true)
                    it.value.second?.setCursorPosition(cursorX, cursorY)
                } else {
                    it.value.second?.setCursorVisible(false)
                }
            }
            return false
        }

        /**
         * The same cursor image is pushed to every bound window.
         */
        override fun setCursorIcon(data: ByteArray?, width: Int, height: Int, stride: Int, hotX: Int, hotY: Int, physicalWidthInDpi: Float, physicalHeightInDpi: Float): Boolean {
            windows.map { it.value.second }.forEach { it?.updateCursor(data, width, height, stride, hotX, hotY, physicalWidthInDpi, physicalHeightInDpi) }
            return false
        }

        /**
         * Uses the display stored in the map, so it works for a reserved id before its window
         * binds. It returns -1 for unknown ids.
         */
        override fun getWindowScreen(windowId: Short): Short {
            val display = windows[windowId]?.first
            if (display != null) {
                val screenId = displayManager.getSystemDisplayId(display).toShort()
                Timber.i("getWindowScreen($windowId) = $screenId")
                return screenId
            }
            Timber.e("Could not get screen ID for $windowId")
            return -1
        }

        /**
         * Unbound or unknown ids report 0. The Int size is narrowed to Short.
         */
        override fun getWindowWidth(windowId: Short): Short = (windows[windowId]?.second?.getWidth() ?: 0).also {
            Timber.i("getWindowWidth($windowId) = $it")
        }.toShort()

        override fun getWindowHeight(windowId: Short): Short = (windows[windowId]?.second?.getHeight() ?: 0).also {
            Timber.i("getWindowHeight($windowId) = $it")
        }.toShort()

        override fun isWindowFocused(windowId: Short): Boolean = true

        override fun isWindowFullscreen(windowId: Short): Boolean = true

        /**
         * Maps the native screen id back to a logical display and reports that display's preferred
         * size and frame rate.
         */
        override fun getResolution(screenId: Short): ShadowClientResolution? {
            val logicalDisplay = displayManager.getInternalDisplayFromSystemDisplayId(screenId.toInt())

            val resolution = displayManager.getPreferredResolution(logicalDisplay)
            val fps = displayManager.getPreferredFrameRate(logicalDisplay)
            return ShadowClientResolution(resolution.width.toShort(), resolution.height.toShort(), fps).also {
                Timber.i("getResolution($screenId) = $resolution")
            }
        }

        override fun getScaling(screenId: Short): Float {
            val logicalDisplay = displayManager.getInternalDisplayFromSystemDisplayId(screenId.toInt())
            return displayManager.getPreferredScaling(logicalDisplay)
        }

        /**
         * Combines preferred resolution, frame rate and scaling for the screen. The two middle
         * values are passed as 0.
         */
        override fun getConfiguration(screenId: Short): ShadowClientScreenConfiguration? {
            val logicalDisplay = displayManager.getInternalDisplayFromSystemDisplayId(screenId.toInt())
            val resolution = displayManager.getPreferredResolution(logicalDisplay)
            val fps = displayManager.getPreferredFrameRate(logicalDisplay)
            val scalingPercentage = displayManager.getPreferredScaling(logicalDisplay)
            Timber.i("getConfiguration($screenId) = ${resolution.formatSize}, ${fps.formatFrameRate()}, ${scalingPercentage.formatScaling()}")
            return ShadowClientScreenConfiguration(resolution.width.toShort(), resolution.height.toShort(), fps, 0, 0, scalingPercentage)
        }

        override fun getRefreshRate(screenId: Short): Float {
            val logicalDisplay = displayManager.getInternalDisplayFromSystemDisplayId(screenId.toInt())
            val fps = displayManager.getPreferredFrameRate(logicalDisplay)
            Timber.i("getRefreshRate(screenId=$screenId) = $fps")
            return fps
        }

        /**
         * Includes reserved ids without a callback, since it lists every key.
         */
        override fun getWindowIds(): ArrayList<Int> = windows.keys.map { it.toInt() }.toCollection(ArrayList()).also {
            Timber.i("getWindowIds() = $it")
        }

        /**
         * The frame always starts at 0,0 and uses the preferred resolution of the bound callback's
         * display. Unknown or unbound ids get a zero-size frame instead of null.
         */
        override fun getWindowFrame(windowId: Short): ShadowClientWindowFrame? {
            Timber.i("getWindowFrame($windowId)")
            windows[windowId]?.second?.let {
                val resolution = displayManager.getPreferredResolution(it.display)
                return ShadowClientWindowFrame(0, 0, resolution.width.toShort(), resolution.height.toShort(), true)
            }
            Timber.e("Could not get window frame for window $windowId")
            return ShadowClientWindowFrame(0, 0, 0, 0, true)
        }

        override fun removeWindow(windowId: Short) {
            Timber.i("removeWindow($windowId)")
            removeWindowWithError(windowId, null)
        }

        /**
         * Only finishes the bound callback. The map entry stays until that window unregisters, and
         * ids without a callback are skipped.
         */
        fun removeWindowWithError(windowId: Short, e: ShadowError?) {
            Timber.i("removeWindow($windowId, $e)")
            windows[windowId]?.second?.finishFromError(e)
        }

        /**
         * Ranges from 0 to 2, because getAvailableScreens checks only the primary and secondary
         * displays.
         */
        override fun getNumbersOfScreen(): Short = getAvailableScreens().count().toShort().also {
            Timber.i("getNumbersOfScreen() = $it")
        }

        /**
         * Lists the primary system display id first, then the secondary, and leaves out either one
         * that resolves to -1.
         */
        override fun getAvailableScreens(): ArrayList<Int> =
            listOfNotNull(
                displayManager.getSystemDisplayId(PRIMARY).takeIf { it != -1 },
                displayManager.getSystemDisplayId(SECONDARY).takeIf { it != -1 }
            ).let {
                ArrayList(it).also {
                    Timber.i("getAvailableScreens() = $it")
                }
            }

        /**
         * Passes straight through to LocalClipboard. The setter and flush always report success.
         */
        override fun needsUpdateClipboard(): Boolean {
            return clipboard.isChanged()
        }

        override fun getClipboardData(): String {
            return clipboard.read()
        }

        override fun setClipboardData(data: String): Boolean {
            clipboard.write(data)
            return true
        }

        override fun flushClipboard(): Boolean {
            clipboard.flush()
            return true
        }
    }

    /**
     * Display change events are accepted but ignored.
     */
    private fun onDisplayChanged(displayId: Int) {
        // Display changes need no handling
    }

    /**
     * Receives client lifecycle, channel, streaming profile and video transform notifications from
     * the renderer service, and routes stops to stopRenderer.
     */
    private inner class ClientCallback : SimpleShadowCallback(), KoinComponent {
        private val preferences: PreferencesService by inject()

        override fun onAppInitialized() {
            super.onAppInitialized()

            Timber.i("onAppInitialized()")

            // If the current VM status is not Started, the session type logged is PRIMARY.
            val vmStatus = shadowService.currentVmStatus() as? ShadowService.VmStatus.Started
            val sessionType = vmStatus?.vmInfo?.sessionType ?: VmSessionType.PRIMARY
            analytics.log(Analytics.ClientLifecycle.Initialized(sessionType))
        }

        override fun onChannelStatus(channel: String, status: String, reason: String) {
            super.onChannelStatus(channel, status, reason)
            Timber.i("onChannelStatus($channel, $status, $reason)")
            // Only a started video channel is logged to analytics. Every other channel status is
            // only written to the log.
            if (channel == "video" && status == "started") {
                analytics.log(Analytics.ClientLifecycle.OnVideoChannelStarted())
            }
        }

        override fun onClientStopped(component: ShadowClientComponent, error: Int) {
            // The native error code and component are turned into one ShadowError. That error is
            // passed to every window when the renderer stops.
            val e = ShadowError.fromCodeAndShadowClientComponent(error, component)

            Timber.i("onClientStopped($e)")
            stopRenderer(e)
        }

        override fun onStreamingProfileChanged(profile: ShadowClientStreamingProfile) {
            Timber.i("onStreamingProfileChanged($profile)")
            // Writes to ClientCallback's own injected preferences, which persists the profile the
            // client chose.
            preferences.streamingProfile = profile
        }

        override fun onVideoMatrixChanged(windowId: Short, matrix: ArrayList<Float>) {
            Timber.i("onVideoMatrixChanged($windowId, $matrix)")
            // Ignored for unknown or unbound window ids.
            windows[windowId]?.second?.setMatrix(toMatrix(matrix))
        }

        /**
         * Reads a 16-value matrix in row-major order and keeps its 2D part: x and y scale and
         * skew, x and y translation (indices 3 and 7), and the perspective row (12, 13, 15). The z
         * row and column are dropped. For example, a translation of tx at index 3 lands in
         * Matrix's MTRANS_X slot. Fewer than 16 values make the index reads throw.
         */
        private fun toMatrix(matrix4x4: ArrayList<Float>): Matrix {
            val matrix3x3 = FloatArray(9)
            matrix3x3[0] = matrix4x4[0].toFloat()
            matrix3x3[1] = matrix4x4[1].toFloat()
            matrix3x3[2] = matrix4x4[3].toFloat()

            matrix3x3[3] = matrix4x4[4].toFloat()
            matrix3x3[4] = matrix4x4[5].toFloat()
            matrix3x3[5] = matrix4x4[7].toFloat()

            matrix3x3[6] = matrix4x4[12].toFloat()
            matrix3x3[7] = matrix4x4[13].toFloat()
            matrix3x3[8] = matrix4x4[15].toFloat()

            val m = Matrix()
            m.setValues(matrix3x3)
            return m
        }
    }

    /**
     * The lazy values build only the click that the gesture needs. Each up event is a copy of the
     * down event with down=false. DragMove sends no buttons, because onPointerEvent's absolute
     * move already carries the position.
     */
    private fun map(event: GestureEvent): List<MouseEvent> {
        val leftClick = lazy { getLeftClickEvent(event) }
        val rightClick = lazy { getRightClickEvent(event) }
        return when (event) {
            is GestureEvent.SingleTap -> listOf(leftClick.value, leftClick.value.copy(down = false))
            is GestureEvent.DoubleTap -> listOf(leftClick.value, leftClick.value.copy(down = false), leftClick.value, leftClick.value.copy(down = false))
            is GestureEvent.LongPress -> listOf(rightClick.value, rightClick.value.copy(down = false))
            is GestureEvent.DragStart -> listOf(leftClick.value)
            is GestureEvent.DragEnd -> listOf(leftClick.value.copy(down = false))
            is GestureEvent.DragMove -> emptyList()
        }
    }

    /**
     * The right button is pressed down at the gesture's position, in absolute mode. map derives
     * the matching release with copy(down = false).
     */
    private fun getRightClickEvent(event: GestureEvent) = MouseEvent.ButtonEvent(ShadowClientMouseButton.RIGHT, event.x, event.y, true, ShadowClientMouseMode.ABSOLUTE)

    /**
     * The left button is pressed down at the gesture's position, in absolute mode. It serves taps
     * and drags in map.
     */
    private fun getLeftClickEvent(event: GestureEvent) = MouseEvent.ButtonEvent(ShadowClientMouseButton.LEFT, event.x, event.y, true, ShadowClientMouseMode.ABSOLUTE)
}
