/*
 * A per-window view model that ties one renderer window to the streaming session. It registers
 * itself with the window manager when built, sends key, motion and gamepad input through fixed
 * chains of handlers to that manager or the controller, and exposes UI state through LiveData
 * fields that the host observes. start() subscribes the preference, VM status and network streams
 * into one CompositeDisposable, which stopSessionTimers() clears. attachView() must run before any
 * method that touches view. The DisplayMode in rendererMode decides cursor capture, cursor
 * visibility, notifications and overlay behaviour, and only onWindowModeChanged() changes it.
 */
package app.renderer

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Matrix
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.R
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.client.renderer.views.shadow.ShadowView
import com.sylemex.shadow.common.widget.view.TopNotificationView.Notification
import com.sylemex.shadow.core.ShadowClientDebugInfo
import com.sylemex.shadow.core.ShadowClientMouseMode
import com.sylemex.shadow.core.ShadowClientPingInfo
import com.sylemex.shadow.core.ShadowController
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.NetworkManager
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import app.clipboard.LocalClipboard
import app.input2.GamepadInputHandler
import app.input2.KeyboardInput
import app.input2.MouseEventHandler
import app.input2.TouchInputHandler
import app.input2.TouchpadInputHandler
import app.input2.TrackpadInputHandler
import app.input2.TwoFingerTapDetector
import app.input2.ZoomInputHandler
import app.install.InstallState
import app.util.invertMatrix
import app.util.isTouchMode
import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger
import event.Event
import gamepad.ControllerEventListener
import gamepad.GamepadForwarder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import app.gesture.GestureEvent
import app.gesture.MouseEvent
import app.gesture.TrackpadEvent
import timber.log.Timber

/**
 * Implements the renderer callback, the view listeners, the zoom matrix listener, the two-finger
 * tap callback and the controller listener, so services and views all call back into this one
 * object; windowId tags this window in every call to the window manager and the controller.
 */
class RendererViewModel(
    private val zoomEnabled: Boolean,
    val windowId: Short,
    val internalDisplay: InternalDisplay,
    private var rendererMode: DisplayMode,
    application: Application
) : AndroidViewModel(application),
    KoinComponent,
    RendererCallback,
    ShadowView.PointerCaptureListener,
    ShadowView.ViewSizeChangeListener,
    ZoomInputHandler.MatrixListener,
    TwoFingerTapDetector.TapCallback,
    ControllerEventListener {

    /**
     * Set only by attachView(); every use of view.shadowView before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: RendererViewHost

    val statusText = MutableLiveData<String>()

    /**
     * Posted by finishFromError(); requestFinish, requestQuit and requestClose also reach the host
     * through this field.
     */
    val errorEvents = MutableLiveData<ShadowError?>()
    val initialLoading = MutableLiveData<Boolean>(true)

    val rendererState = MutableLiveData<ShadowError>()
    val topNotification = MutableLiveData<Notification>()
    val portraitMode = MutableLiveData<PortraitMode>()

    /**
     * True only after a virtual controller plug returned a non-null player index; reset to false
     * on unplug.
     */
    val virtualGamepadState = MutableLiveData<Boolean>(false)
    val gamepadAsMouse = MutableLiveData<Boolean>(false)

    val overlayLoading = MutableLiveData<Boolean>(false)
    /**
     * Computed by updateCursorVisibility(), not copied straight from the renderer's cursor state.
     */
    val cursorVisibility = MutableLiveData<Boolean>()
    /**
     * Posted true only when the user taps the first-session trackpad hint.
     */
    val trackpadModeEvent = MutableLiveData<Boolean>(false)
    val rebootEvent = MutableLiveData<InstallState>()
    val meteredState = MutableLiveData<Boolean>()
    val sessionStarted = MutableLiveData<Optional<Any>>()
    val modeChangeEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Holds queue time in milliseconds while the VM is queued and null once it has started.
     */
    val queueTime = MutableLiveData<Long?>()
    val closeEvent = MutableLiveData<Event<Boolean>>()
    /**
     * A null value clears the overlay; see toggleDebugInfo().
     */
    val debugOverlayText = MutableLiveData<String?>()

    private val shadowService: ShadowService by inject()
    private val rendererService: RendererServiceInterface by inject()
    private val shadowController: ShadowController by inject()
    private val networkManager: NetworkManager by inject()
    private val preferencesService: PreferencesService by inject()
    private val analytics: Analytics by inject()
    private val windowManager: MultiWindowManager by inject()
    private val internalDisplayManager: InternalDisplayManager by inject()
    private val clipboard: LocalClipboard by inject()

    /**
     * resources is a computed getter with no backing field, so reading it here, above its
     * declaration, works because the superclass constructor has already stored the Application.
     */
    private val rendererListener = ShadowEventCallback(this, resources)

    /**
     * Each input handler gets its callback as a constructor parameter; the pointer handlers below
     * pass method references, so their output reaches windowManager tagged with this windowId.
     */
    private val zoomManager: ZoomInputHandler by inject { parametersOf(this) }
    private val keyboardTriggerManager: TwoFingerTapDetector by inject { parametersOf(this) }
    private val gestureProcessor: TouchInputHandler by inject { parametersOf(this::onGesture) }
    private val mouseProcessor: MouseEventHandler by inject { parametersOf(this::onMouseEvent) }
    private val mouseEmulationProcessor: TouchpadInputHandler by inject { parametersOf(this::onMouseEvent) }
    private val trackpadProcessor: TrackpadInputHandler by inject { parametersOf(this::onTrackpadEvent) }
    private val fallbackProcessor: GamepadInputHandler by inject()
    private val rawInputProcessor: KeyboardInput by inject()

    /**
     * Lazy, so the forwarder is built on first gamepad input or first playerIndex access; its
     * callback opens the menu unless the window is an extra window.
     */
    private val controllerInput: GamepadForwarder by lazy {
        GamepadForwarder(shadowController) {
            onControllerMenuRequested()
        }
    }

    /**
     * Holds the three stream subscriptions; stopSessionTimers() calls clear(), which keeps the
     * container usable, so start() can subscribe again.
     */
    private val disposables = CompositeDisposable()

    /**
     * cursorVisible, pointerCaptured and forceCursorInvisible are the inputs that
     * updateCursorVisibility() combines; each setter stores one and then recomputes.
     */
    private var cursorVisible = false
    private var pointerCaptured = false
    private var forceCursorInvisible: Boolean = true

    /**
     * Suppresses exactly one touch-mode notification, the one caused by handleFirstSession()
     * itself switching to trackpad mode.
     */
    private var skipTrackpadNotice = false

    /**
     * Null until the first report arrives; null fields print as "null" in the debug overlay.
     */
    private var debugInfo: ShadowClientDebugInfo? = null
    private var pingInfo: ShadowClientPingInfo? = null

    /**
     * Both timers start out disposed, so dispose() and isDisposed work before any timer has been
     * started.
     */
    private var overlayTimer: Disposable = Disposable.disposed()
    private var timeoutTimer: Disposable = Disposable.disposed()

    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    private val resources: Resources
        get() = appContext.resources

    /**
     * The gamepad-as-mouse preference is forced off here and again in onCleared(), so each window
     * starts with it off; updateDebugOverlay() returns at once unless the debug preference is on.
     */
    init {
        statusText.postValue(appContext.resources.getString(R.string.renderer_loading))
        windowManager.registerWindow(zoomEnabled, windowId, this)
        preferencesService.controlsGamepadAsMouseEnabled = false
        updateDebugOverlay()
    }

    // Pointer-class devices (mouse, trackpad) report SOURCE_CLASS_POINTER
    private fun isPointerEvent(event: MotionEvent): Boolean {
        // A bit-mask test on the device's combined sources; both SOURCE_MOUSE (0x2002) and
        // SOURCE_TOUCHSCREEN (0x1002) contain the 0x2 class bit, so either device returns true,
        // and a null device returns false.
        return if (event.device == null) {
            false
        } else (event.device.sources and InputDevice.SOURCE_CLASS_POINTER) == InputDevice.SOURCE_CLASS_POINTER
    }

    /**
     * Runs on the main thread through the preference subscription and sends each changed key to
     * its updater; keys not listed here are ignored.
     */
    private fun handlePreferenceChange(name: PreferencesService.Keys) {
        when (name) {
            PreferencesService.Keys.CONTROLS_SPECIAL_GESTURES -> updateSpecialGestures()
            PreferencesService.Keys.CONTROLS_GAME_PAD_VIRTUAL -> updateVirtualGamepad()
            PreferencesService.Keys.CONTROLS_GAMEPAD_AS_MOUSE -> handleGamepadAsMouse()
            PreferencesService.Keys.DISPLAY_PORTRAIT_MODE,
            PreferencesService.Keys.EXTERNAL_DISPLAY_PORTRAIT_MODE,
            -> updatePortraitMode()
            PreferencesService.Keys.TRACKPAD_MODE_ENABLED -> onTouchModeChanged()
            PreferencesService.Keys.DEBUG_OVERLAY -> toggleDebugInfo()
            PreferencesService.Keys.EXTERNAL_DISPLAY_MODE -> handleExternalDisplayMode()
            else -> {
            }
        }
    }

    /**
     * On the first streaming session on a device that is not a TV, switches to trackpad mode and
     * shows a five-second hint whose action posts trackpadModeEvent.
     */
    fun handleFirstSession() {
        val firstSession =
            preferencesService.streamingFirstSession && !TvUtils.isTv(appContext)

        if (firstSession) {
            // Set before touchMode is written, so that if the write reaches onTouchModeChanged()
            // its own notice is skipped in favour of this hint.
            skipTrackpadNotice = true
            preferencesService.touchMode = TouchMode.TRACKPAD_MODE
            showNotification(
                Notification(
                    icon = R.drawable.ic_trackpad_hint,
                    title = appContext.resources.getString(R.string.player_notification_trackpad_mode_enabled),
                    subtitle = appContext.resources.getString(R.string.player_notification_trackpad_mode_info),
                    duration = 5000,
                    action = {
                        trackpadModeEvent.postValue(true)
                    },
                ),
            )
        }
        // Cleared in both branches, so the hint can appear at most once.
        preferencesService.streamingFirstSession = false
    }

    fun handleDualScreenHint() {
        // The hint appears only when all three hold: dual-screen external mode, a secondary
        // display present, and touch mode active; its action switches to trackpad mode.
        if (preferencesService.externalDisplayMode == ExternalDisplayMode.DUAL_SCREEN &&
            internalDisplayManager.hasSecondaryDisplay() &&
            preferencesService.isTouchMode()
        ) {
            showNotification(
                Notification(
                    icon = R.drawable.ic_trackpad_hint,
                    title = appContext.resources.getString(R.string.player_notification_dual_display_trackpad_mode),
                    subtitle = appContext.resources.getString(R.string.player_notification_dual_display_info),
                    duration = 5000,
                    action = {
                        preferencesService.touchMode = TouchMode.TRACKPAD_MODE
                    },
                ),
            )
        }
    }

    fun isZoomEnabled(): Boolean {
        return zoomEnabled
    }

    private fun handleNetworkState(state: NetworkManager.NetworkState) {
        meteredState.postValue(state.isMetered)
    }

    /**
     * Both the gesture settings and the cursor visibility depend on touch mode, so both are
     * refreshed before the notice.
     */
    private fun onTouchModeChanged() {
        val touchMode = preferencesService.touchMode

        analytics.log(Analytics.RendererConfiguration.TouchMode(touchMode))

        updateSpecialGestures()
        updateCursorVisibility()

        // The flag is consumed here, so only the first change after handleFirstSession() goes
        // without a notice.
        if (skipTrackpadNotice) {
            skipTrackpadNotice = false
            return
        }

        showNotification(
            Notification(
                icon = if (touchMode == TouchMode.TRACKPAD_MODE) R.drawable.ic_trackpad_mode else R.drawable.ic_touch_mode,
                title = if (touchMode == TouchMode.TRACKPAD_MODE) {
                    appContext.resources.getString(R.string.player_notification_trackpad_mode_enabled)
                } else {
                    appContext.resources.getString(R.string.player_notification_touch_mode_enabled)
                },
            ),
        )
    }

    private fun onGesture(event: GestureEvent) {
        windowManager.onPointerEvent(windowId, event)
    }

    private fun onMouseEvent(event: MouseEvent) {
        windowManager.onMouseEvent(windowId, event)
    }

    /**
     * Trackpad events go to the window manager's onKeyEvent, not to its pointer or mouse entry
     * points.
     */
    private fun onTrackpadEvent(event: TrackpadEvent) {
        windowManager.onKeyEvent(windowId, event)
    }

    /**
     * Publishes the preference to the UI and recomputes the cursor, whose visibility depends on
     * this setting.
     */
    private fun handleGamepadAsMouse() {
        val value = preferencesService.controlsGamepadAsMouseEnabled
        gamepadAsMouse.postValue(value)
        analytics.log(Analytics.RendererConfiguration.GamepadMode(value))
        updateCursorVisibility()
    }

    private fun handleExternalDisplayMode() {
        // Only the secondary display's window reacts, and only to DUAL_SCREEN; that window then
        // switches to EXTRA_WINDOW mode.
        if (internalDisplay == InternalDisplay.SECONDARY &&
            preferencesService.externalDisplayMode == ExternalDisplayMode.DUAL_SCREEN
        ) {
            onWindowModeChanged(DisplayMode.EXTRA_WINDOW)
        }
    }

    /**
     * Leg from box to VM, taken as total minus first leg; for example pingToVM 40 and pingToBox 15
     * give 25.
     */
    private fun pingDifference(info: ShadowClientPingInfo): Float {
        return info.pingToVM - info.pingToBox
    }

    /**
     * Now in seconds minus the info's timestamp, which this subtraction treats as seconds,
     * truncated to whole minutes; a 150-second gap gives 2.
     */
    private fun pingAgeMinutes(info: ShadowClientPingInfo): Long {
        val timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(Date().time)
        return TimeUnit.SECONDS.toMinutes(timestampSeconds - info.timestamp)
    }

    /**
     * Capture results come back through onPointerCaptureChanged(), which switches the mouse mode.
     */
    private fun capturePointer() {
        view.shadowView.let {
            it.requestPointerCapture()
            it.pointerCaptureListener = this
        }
    }

    /**
     * Each call restarts the three-second timer, so the overlay stays up while pointer events keep
     * arriving and hides three seconds after the last one.
     */
    private fun showOverlayBriefly() {
        overlayLoading.postValue(true)
        // Disposing the old timer first keeps an earlier timer from hiding the overlay while a
        // later event is still within its three seconds.
        overlayTimer.dispose()

        overlayTimer = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                overlayLoading.postValue(false)
            }
    }

    private fun updatePortraitMode() {
        val portrait =
            internalDisplayManager.hasPortraitModeEnabled(internalDisplay)

        // The elvis operator maps a disabled portrait setting to LANDSCAPE, so one of the two
        // values is always posted.
        val mode = if (portrait) PortraitMode.PORTRAIT else null
        portraitMode.postValue(mode ?: PortraitMode.LANDSCAPE)
    }

    private fun subscribeNetworkState() {
        networkManager.state()
            .subscribeOn(Schedulers.io())
            .subscribe { state -> handleNetworkState(state) }
            .addTo(disposables)
    }

    private fun subscribePreferences() {
        preferencesService.preferenceChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { name -> handlePreferenceChange(name) }
            .addTo(disposables)
    }

    private fun subscribeVmStatus() {
        shadowService.vmStatus
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Statuses other than InQueue and Started leave queueTime unchanged.
                when (it) {
                    is ShadowService.VmStatus.InQueue -> queueTime.postValue(it.queueTimeMillis)
                    is ShadowService.VmStatus.Started -> queueTime.postValue(null)
                    else -> {}
                }
            }
            .addTo(disposables)
    }

    fun resetCursorCapture() {
        view.shadowView
            .releasePointerCapture()
    }

    /**
     * Because && binds tighter than ||, the renderer's cursorVisible is shown when
     * gamepad-as-mouse is on, when touch mode is off, or when the cursor is not forced invisible
     * and either the pointer is captured or the window is in REMOTE_SCREEN; otherwise the cursor
     * is hidden. For example, in touch mode with gamepad-as-mouse off and forceCursorInvisible
     * true, false is posted whatever cursorVisible says.
     */
    private fun updateCursorVisibility() {
        val gamepadMode = !preferencesService.controlsGamepadAsMouseEnabled
        val touchMode = preferencesService.isTouchMode()

        if (!gamepadMode || !touchMode || !forceCursorInvisible && (pointerCaptured || rendererMode == DisplayMode.REMOTE_SCREEN)) {
            Timber.d("updateCursorVisibility(windowId=$windowId, $cursorVisible)")
            cursorVisibility.postValue(cursorVisible)
        } else {
            Timber.d("updateCursorVisibility(windowId=$windowId, false)")
            cursorVisibility.postValue(false)
        }
    }

    private fun updateDebugOverlay() {
        if (!preferencesService.debugOverlayEnabled) {
            return
        }

        val localWidth = debugInfo?.viewportWidth
        val localHeight = debugInfo?.viewportHeight
        val remoteWidth = debugInfo?.resolutionWidth
        val remoteHeight = debugInfo?.resolutionHeight
        // Ping and packet loss are both divided by 1000 before printing; a packetLoss of 25
        // becomes 0.025 once converted to Float.
        val ping = debugInfo?.ping?.div(1000)
        val packetLoss = debugInfo?.packetLoss?.toFloat()?.div(1000)

        val decoderType = debugInfo?.decoderType
        val decoderFps = debugInfo?.decoderFps
        val decoderDuration = debugInfo?.decoderDuration

        val rendererType = debugInfo?.rendererType
        val rendererFps = debugInfo?.rendererFps
        val rendererDuration = debugInfo?.rendererDuration

        val painterType = debugInfo?.painterType

        val pingToBox = pingInfo?.pingToBox?.toInt()
        // The box-to-VM ping and the traceroute age print as null until pingInfo has been
        // reported.
        val pingDifference = pingInfo?.let { pingDifference(it).toInt() }
        val pingMaxAge = pingInfo?.let { pingAgeMinutes(it) }

        debugOverlayText.postValue(
            """
            local: ${localWidth}x$localHeight
            remote: ${remoteWidth}x$remoteHeight
            ping: $ping ms
            packet loss: $packetLoss%
            decoder: $decoderType
            decoding: $decoderFps fps
            decoding duration: $decoderDuration ms
            renderer: $rendererType
            rendering: $rendererFps fps
            rendering duration: $rendererDuration ms
            painter: $painterType
            ping local to box: $pingToBox ms
            ping box to vm: $pingDifference ms
            traceroute: $pingMaxAge min ago
        """.trimIndent(),
        )
    }

    // Renderer API

    override fun onViewSizeChanged(w: Int, h: Int) {
        // The zoom handler keeps the view size, and the controller receives the same size as
        // floats for this windowId.
        zoomManager.viewWidth = w
        zoomManager.viewHeight = h

        shadowController.sendWindowSizeChanged(windowId, w.toFloat(), h.toFloat())
    }

    /**
     * Captured pointer events go through the same handler chain as ordinary motion events.
     */
    override fun onCapturedPointer(event: MotionEvent) {
        onMotionEvent(event)
    }

    override fun setPointerCaptured(value: Boolean) {
        Timber.d("setPointerCaptured(windowId=$windowId, $value)")
        pointerCaptured = value
        updateCursorVisibility()
    }

    override fun setCursorVisible(value: Boolean) {
        Timber.d("setCursorVisibility(windowId=$windowId, $value)")
        cursorVisible = value
        updateCursorVisibility()
    }

    override fun setForceCursorInvisible(value: Boolean) {
        Timber.d("setForceCursorInvisible(windowId=$windowId, $value)")
        // Forcing the cursor invisible is honoured only in DEFAULT and EXTRA_WINDOW; in
        // REMOTE_SCREEN the flag becomes false whatever value is passed.
        forceCursorInvisible = (rendererMode == DisplayMode.DEFAULT || rendererMode == DisplayMode.EXTRA_WINDOW) && value
        updateCursorVisibility()
    }

    override fun setCursorPosition(x: Int, y: Int) {
        // This getter and the renderer calls after it go straight to shadowView, so they need
        // attachView() to have run.
        view.shadowView
            .setCursorPosition(x, y)
    }

    override fun updateCursor(
        rgba: ByteArray?,
        width: Int,
        height: Int,
        hotspotX: Int,
        hotspotY: Int,
        cursorType: Int,
        cursorWidth: Float,
        cursorHeight: Float,
    ) {
        view.shadowView
            .updateCursor(
                rgba,
                hotspotX,
                hotspotY,
                cursorType,
                width,
                height,
                cursorWidth,
                cursorHeight,
            )
    }

    override fun getSurface(): Surface? {
        return view.shadowView
            .surface
    }

    override fun getWidth(): Int {
        return view.shadowView
            .width
    }

    override fun getHeight(): Int {
        return view.shadowView
            .height
    }

    override fun requestNewWindow(
        display: InternalDisplay,
        window: Short,
    ) {
        Timber.e("Requesting start new window for window $window")
        // The primary display gets a DEFAULT window and every other display gets EXTRA_WINDOW; the
        // display is turned into a system display id first.
        view.startWindow(
            internalDisplayManager.getSystemDisplayId(display),
            window,
            when (display) {
                InternalDisplay.PRIMARY -> DisplayMode.DEFAULT
                else -> DisplayMode.EXTRA_WINDOW
            },
        )
    }

    override fun setMatrix(matrix: Matrix) {
        view.shadowView
            .setMatrix(matrix)
    }

    /**
     * Stores the latest stats and redraws the overlay; setPingInfo does the same for ping data.
     */
    fun setDebugInfo(info: ShadowClientDebugInfo) {
        debugInfo = info
        updateDebugOverlay()
    }

    fun setPingInfo(info: ShadowClientPingInfo) {
        pingInfo = info
        updateDebugOverlay()
    }

    fun attachView(view: RendererViewHost) {
        // The view is stored first because updateCapture() reads view.shadowView.
        this.view = view
        view.shadowView.viewSizeChangeListener = this
        updateSpecialGestures()
        updateCapture()
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        Timber.i("keyEvent(windowId=$windowId)")
        // The || chain short-circuits: the first handler that returns true consumes the key and
        // later handlers never see it, so zoom goes first and the gamepad fallback last; false
        // means no handler took the event.
        return zoomManager.onKeyEvent(event, rendererMode) ||
            keyboardTriggerManager.onKeyEvent(event, rendererMode) ||
            mouseEmulationProcessor.onKeyEvent(event, rendererMode) ||
            gestureProcessor.onKeyEvent(event, rendererMode) ||
            mouseProcessor.onKeyEvent(event, rendererMode) ||
            rawInputProcessor.onKeyEvent(event, rendererMode) ||
            fallbackProcessor.onKeyEvent(event, rendererMode)
    }

    fun onMotionEvent(event: MotionEvent): Boolean {
        Timber.i("motionEvent(windowId=$windowId) : $event")
        // Pointer events re-apply capture, which is released instead in REMOTE_SCREEN, and in
        // DEFAULT or REMOTE_SCREEN keep the loading overlay visible for three seconds.
        if (isPointerEvent(event)) {
            updateCapture()
            if (rendererMode == DisplayMode.DEFAULT || rendererMode == DisplayMode.REMOTE_SCREEN) {
                showOverlayBriefly()
            }
        }
        // Same first-match order as onKeyEvent, except the trackpad handler runs before touch
        // gestures and mouse emulation.
        return zoomManager.onTouchEvent(event, rendererMode) ||
            keyboardTriggerManager.onMotionEvent(event, rendererMode) ||
            trackpadProcessor.onMotionEvent(event, rendererMode) ||
            gestureProcessor.onTouchEvent(event, rendererMode) ||
            mouseEmulationProcessor.onTouchEvent(event, rendererMode) ||
            mouseProcessor.onMotionEvent(event, rendererMode) ||
            rawInputProcessor.onMotionEvent(event, rendererMode) ||
            fallbackProcessor.onMotionEvent(event, rendererMode)
    }

    /**
     * requestFinish, requestQuit and requestClose all post through finishFromError() alike.
     */
    fun requestFinish() {
        finishFromError()
    }

    fun requestQuit() {
        finishFromError()
    }

    fun requestClose() {
        finishFromError()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // On focus gain the local clipboard is told before the controller hears of the focus
            // change.
            clipboard.onFocusGained()
            shadowController.windowFocusGain(windowId)
        } else {
            shadowController.windowFocusLost(windowId)
        }
    }

    fun openMenu() {
        view.openMenu()
    }

    fun onControllerMenuRequested() {
        // Unlike openMenu(), a menu request from a controller is ignored in extra windows.
        if (rendererMode != DisplayMode.EXTRA_WINDOW) {
            view.openMenu()
        }
    }

    override fun finishFromError(error: ShadowError?) {
        Timber.e("Requesting finish from renderer associated to window $windowId (error=$error)")
        errorEvents.postValue(error)
    }

    /**
     * Restarts a 90-second timeout that finishes the window with LAUNCHER_CLIENT_TIMEOUT unless
     * stopTimeoutTimer() runs first; the old timer is disposed so only one is ever pending.
     */
    override fun resetConnectionState() {
        if (!timeoutTimer.isDisposed) {
            stopTimeoutTimer()
        }

        Timber.e("Starting timeout timer")

        timeoutTimer = Observable.timer(90000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                finishFromError(ShadowError.LAUNCHER_CLIENT_TIMEOUT)
            }
    }

    fun stopTimeoutTimer() {
        Timber.e("Stopping timeout timer")
        // Disposing an already disposed timer does nothing, so this may be called repeatedly.
        timeoutTimer.dispose()
    }

    override val display: InternalDisplay
        get() = internalDisplay

    override fun onChangeDisplayMode() {
        // Remote-screen windows refuse the mode change and post nothing.
        if (rendererMode == DisplayMode.REMOTE_SCREEN) {
            Timber.w("Cannot change display mode while in remote screen")
            return
        }

        modeChangeEvent.postValue(Event(true))
    }

    private fun updateSpecialGestures() {
        // Gestures and zoom are on only in touch mode with special gestures not disabled; turning
        // them off also resets the zoom so no zoomed view stays behind.
        val enabled = !preferencesService.controlsSpecialGesturesDisabled &&
            preferencesService.isTouchMode()

        gestureProcessor.setGestureEnabled(enabled)
        zoomManager.enabled = enabled

        if (!enabled) {
            zoomManager.reset()
        }
    }

    override fun onTwoFingerTap() {
        showKeyboardIfNoGamepad()
    }

    override fun onTrigger(
        trigger: GamepadTrigger,
        value: Float,
    ) {
        // The gamepad callbacks here and below forward to the lazily built forwarder, which the
        // first call creates.
        controllerInput.onTrigger(trigger, value)
    }

    override fun onStick(
        stick: GamepadStick,
        x: Float,
        y: Float,
    ) {
        controllerInput.onStick(stick, x, y)
    }

    override fun onButton(
        button: GamepadButton,
        down: Boolean,
    ) {
        controllerInput.onButton(button, down)
    }

    override fun onHat(
        x: Int,
        y: Int,
    ) {
        controllerInput.onHat(x, y)
    }

    /**
     * Motion events start the overlay timer only in DEFAULT or REMOTE_SCREEN, so on entering
     * EXTRA_WINDOW any pending timer is cancelled and the overlay hidden.
     */
    private fun resetWindowMode() {
        if (rendererMode == DisplayMode.EXTRA_WINDOW) {
            overlayTimer.dispose()
            overlayLoading.postValue(false)
        }
    }

    /**
     * REMOTE_SCREEN releases pointer capture; every other mode requests it.
     */
    private fun updateCapture() {
        if (rendererMode == DisplayMode.REMOTE_SCREEN) {
            resetCursorCapture()
        } else {
            capturePointer()
        }
    }

    fun flushWindowState() {
        windowManager.pauseClient()
    }

    fun clearPendingInput() {
        windowManager.resumeClient()
    }

    fun acceptReboot() {
        analytics.log(Analytics.UpdaterLifecycle.AcceptReboot())
        shadowController.startUpdate()
        // Posts InstallState.Failed on rebootEvent right after asking the controller to start the
        // update.
        rebootEvent.postValue(InstallState.Failed)
    }

    fun skipUpdate() {
        analytics.log(Analytics.UpdaterLifecycle.SkipUpdate())
        shadowController.startWithoutUpdate()
    }

    fun updateVirtualGamepad() {
        // Read before the preference may be changed, so an already plugged controller can still be
        // unplugged below.
        var gamepadPlayer = controllerInput.playerIndex

        val portraitEnabled =
            internalDisplayManager.hasPortraitModeEnabled(internalDisplay)
        val virtualControlsEnabled =
            preferencesService.controlsGamePadVirtualEnabled

        // The virtual gamepad preference is forced off when portrait mode is on, or when a
        // secondary display exists and external display mode is not DISABLE.
        if (virtualControlsEnabled && portraitEnabled ||
            internalDisplayManager.hasSecondaryDisplay() && preferencesService.externalDisplayMode != ExternalDisplayMode.DISABLE
        ) {
            preferencesService.controlsGamePadVirtualEnabled = false
        }

        // Plugs a controller only in DEFAULT mode when none is plugged, and unplugs any plugged
        // one otherwise; for example, turning portrait on with the pad enabled clears the
        // preference and then unplugs the controller.
        if (preferencesService.controlsGamePadVirtualEnabled && rendererMode == DisplayMode.DEFAULT) {
            if (gamepadPlayer == null) {
                val player = rendererService.sendVirtualGameControllerPlug(
                    appContext.resources.getString(R.string.gamepad_virtual_controller),
                )
                controllerInput.playerIndex = player
                // A null player index means the plug failed, so the state stays false.
                virtualGamepadState.postValue(player != null)
            }
        } else if (gamepadPlayer != null) {
            rendererService.sendVirtualGameControllerUnplug(gamepadPlayer)
            controllerInput.playerIndex = null
            virtualGamepadState.postValue(false)
        }
    }

    fun refreshVirtualGamepadState() {
        // Reports the preference, not whether a controller is actually plugged.
        virtualGamepadState.postValue(preferencesService.controlsGamePadVirtualEnabled)
    }

    /**
     * Subscribes the listener and the three streams, then applies each setting's current value
     * directly instead of waiting for a change to be emitted.
     */
    fun start() {
        rendererService.subscribe(rendererListener)
        subscribePreferences()
        subscribeVmStatus()
        subscribeNetworkState()
        updateSpecialGestures()
        updateVirtualGamepad()
        updatePortraitMode()
        handleGamepadAsMouse()
    }

    fun setExternalDisplayMode(displayMode: ExternalDisplayMode) {
        preferencesService.externalDisplayMode = displayMode
    }

    fun stopSessionTimers() {
        rendererService.unsubscribe(rendererListener)
        // clear() rather than dispose() keeps the container reusable for a later start().
        disposables.clear()
        timeoutTimer.dispose()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        Timber.i("onPointerCaptureChange(windowId=$windowId, hasCapture=$hasCapture)")
        // Captured pointers send relative motion; without capture the mouse uses absolute
        // positions.
        mouseProcessor.mouseMode = if (hasCapture) ShadowClientMouseMode.RELATIVE else ShadowClientMouseMode.ABSOLUTE
        windowManager.onPointerCaptureChanged(hasCapture)
    }

    /**
     * The view draws with the zoom matrix, while the handlers get its inverse to map screen
     * touches back into stream coordinates; at 2x zoom with no pan, a touch at x=200 maps to 100.
     */
    override fun onMatrixChanged(zoomMatrix: Matrix) {
        view.shadowView
            .setZoom(zoomMatrix)

        val inverted = zoomMatrix.invertMatrix()
        mouseProcessor.setTransform(inverted)
        gestureProcessor.updateMatrix(inverted)
    }

    fun startSession() {
        shadowService.start(VmSessionType.REMOTE_SCREEN)
        sessionStarted.postValue(Optional.empty())
    }

    fun stopSession() {
        // Only the primary window closes all windows; any window unsubscribes its own listener and
        // posts a close.
        if (windowManager.isPrimaryWindow(this)) {
            windowManager.closeAllWindows(this)
        }

        rendererService.unsubscribe(rendererListener)

        closeEvent.postValue(Event(true))
    }

    override fun onWindowModeChanged(mode: DisplayMode) {
        // The mode is stored first because capture, the overlay reset and the cursor setters all
        // read it.
        rendererMode = mode
        updateCapture()
        resetWindowMode()

        // REMOTE_SCREEN ends up with the cursor not forced invisible and visible; other modes
        // force it invisible and mark it hidden.
        val forceCursorVisible = rendererMode == DisplayMode.REMOTE_SCREEN
        setForceCursorInvisible(!forceCursorVisible)
        setCursorVisible(forceCursorVisible)
    }

    fun showNotification(notification: Notification) {
        // Notifications appear only in DEFAULT windows and are dropped in every other mode.
        if (rendererMode == DisplayMode.DEFAULT) {
            topNotification.postValue(notification)
        }
    }

    fun showKeyboardIfNoGamepad() {
        // The soft keyboard stays closed while the virtual gamepad preference is enabled.
        if (!preferencesService.controlsGamePadVirtualEnabled) {
            view.showKeyboard()
        }
    }

    fun toggleDebugInfo() {
        // Starts or stops controller debug reporting to match the preference; stopping also clears
        // the overlay text.
        if (preferencesService.debugOverlayEnabled) {
            shadowController.startDebugInfo()
        } else {
            shadowController.stopDebugInfo()
            debugOverlayText.postValue(null)
        }
    }

    override fun onCleared() {
        super.onCleared()
        preferencesService.controlsGamepadAsMouseEnabled = false

        // Unregisters only if the window manager still holds this window, so an earlier removal is
        // not repeated.
        if (windowManager.containsWindow(this)) {
            windowManager.unregisterWindow(this)
        }

        mouseEmulationProcessor.stop()
    }

    fun startWithoutRemoteScreen() {
        shadowController.startWithoutRemoteScreen()
        sessionStarted.postValue(Optional.empty())
    }

    companion object {
    }
}
