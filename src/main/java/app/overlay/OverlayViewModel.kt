/*
 * Backs the in-stream overlay: it decides whether the overlay is shown, which menu entries it
 * offers, and passes user actions such as restart, stop, shutdown, key combos and gamepad-to-mouse
 * on to the renderer, VM and preference services. At construction it subscribes to VM status,
 * preference changes and input-device lists. Those callbacks run on the io scheduler, so results
 * reach the UI through LiveData postValue. The menu is rebuilt once a VM reports Started, and
 * secondary sessions get a reduced menu. onCleared disposes the subscriptions and stops the
 * handler thread.
 */
package app.overlay

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.TvUtils
import device.InputDeviceType
import devices.InputDeviceItem
import gamepad.GamepadDetector
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import app.input.InputDeviceService
import menu.NavigationId
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools
import shortcut.ShortcutId
import shortcut.toKeyCodes

@OptIn(KoinInternalApi::class)
class OverlayViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    companion object {
    }

    // Services are resolved lazily from the root scope of the component's container
    private val shadowService: ShadowService by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(
            ShadowService::class,
            null,
            null
        )
    }
    private val rendererService: RendererService by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(
            RendererService::class,
            null,
            null
        )
    }
    private val preferencesService: PreferencesService by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(
            PreferencesService::class,
            null,
            null
        )
    }
    private val displayManager: InternalDisplayManager by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(
            InternalDisplayManager::class,
            null,
            null
        )
    }
    private val inputDeviceService: InputDeviceService by lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get(
            InputDeviceService::class,
            null,
            null
        )
    }

    /**
     * Written only by the VM-status subscription on an io thread, and read by refreshNavigation
     * and rebuildNavigation; until a Started status arrives it stays false, so any menu built
     * earlier is the full primary one.
     */
    private var secondarySession = false

    /**
     * Starts as a non-null state with an empty list: refreshNavigation treats empty as not yet
     * built, and rebuildNavigation copies this value, so a null value here would never gain items.
     */
    private val navigationItems: MutableLiveData<OverlayState> =
        MutableLiveData(OverlayState(menuItems = emptyList()))

    private val overlayVisible: MutableLiveData<Boolean> = MutableLiveData(false)

    private val inputDevices = MutableLiveData<List<InputDeviceItem>>()

    /**
     * Property initializers run in declaration order before init, so this is the first point where
     * preferencesService is resolved.
     */
    private val touchModeData = MutableLiveData(preferencesService.touchMode)

    private val handlerThread = HandlerThread("overlay_handler_thread_name")
    private val disposables = CompositeDisposable()
    private val handler: Handler

    init {
        // Only Started statuses pass the filter; any session type other than PRIMARY marks the
        // session as secondary before the menu is refreshed.
        shadowService.vmStatus
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .filter { status -> status is ShadowService.VmStatus.Started }
            .map { status -> status as ShadowService.VmStatus.Started }
            .subscribe { status ->
                secondarySession = status.vmInfo.sessionType != VmSessionType.PRIMARY
                refreshNavigation()
            }
            .addTo(disposables)

        // Only the virtual-gamepad and gamepad-as-mouse keys recompute visibility; here the
        // physical-gamepad state comes from GamepadDetector, not from the latest device list.
        preferencesService.preferenceChange
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe { key ->
                when (key) {
                    PreferencesService.Keys.CONTROLS_GAME_PAD_VIRTUAL,
                    PreferencesService.Keys.CONTROLS_GAMEPAD_AS_MOUSE -> {
                        updateVisibility(
                            isGamePadConnected = GamepadDetector.isGamepadConnected(),
                            isVirtualGamePadActive = preferencesService.controlsGamePadVirtualEnabled
                        )
                    }
                    else -> {}
                }
            }
            .addTo(disposables)

        // Each emitted device list is republished as-is, and a gamepad counts as connected when at
        // least one device carries the GAME_PAD type id.
        inputDeviceService.getDeviceSubject()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe { devices ->
                inputDevices.postValue(devices)
                updateVisibility(
                    isGamePadConnected = devices.any { it.typeId == InputDeviceType.GAME_PAD.typeId },
                    isVirtualGamePadActive = preferencesService.controlsGamePadVirtualEnabled
                )
            }
            .addTo(disposables)

        // handler is a val without an initializer, so it must be assigned here, after the thread
        // is started and its looper exists.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription made in init, so no callback posts to LiveData after the
        // ViewModel is cleared.
        disposables.clear()
        handlerThread.quit()
    }

    /**
     * Example: no physical gamepad, virtual gamepad off and gamepad-as-mouse on posts false and
     * sends one toggle to the renderer; with either input present, it only posts true.
     */
    private fun updateVisibility(
        isGamePadConnected: Boolean,
        isVirtualGamePadActive: Boolean,
    ) {
        overlayVisible.postValue(isGamePadConnected || isVirtualGamePadActive)

        if (!isGamePadConnected && !isVirtualGamePadActive && preferencesService.controlsGamepadAsMouseEnabled) {
            // disable the emulation if no gamepad
            // and no virtual gamepad
            sendGamepadToggle()
        }
    }

    fun getOverlayVisible(): LiveData<Boolean> = overlayVisible

    fun inputDevices(): LiveData<List<InputDeviceItem>> = inputDevices

    fun getTouchModeData(): LiveData<TouchMode> = touchModeData

    /**
     * Reads the preference directly, so it reflects setTouchMode at once, while touchModeData
     * updates only when the posted value is delivered on the main thread.
     */
    fun getTouchMode(): TouchMode = preferencesService.touchMode

    fun setTouchMode(mode: TouchMode) : Unit {
        preferencesService.touchMode = mode
        touchModeData.postValue(mode)
    }

    fun isEmergencyEnvironment(): Boolean {
        return rendererService.isRunningInEmergencyEnvironment()
    }

    /**
     * Example: a phone in landscape with a secondary display attached and external display mode
     * not DISABLE returns false; the same phone without a secondary display returns true; portrait
     * or TV always returns false.
     */
    fun canShowOverlay(): Boolean {
        val isTv = TvUtils.isTv(appContext)
        val isPortrait = appContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val externalDisplayDisabled = preferencesService.externalDisplayMode == ExternalDisplayMode.DISABLE
        val hasSecondaryDisplay = displayManager.hasSecondaryDisplay()

        return !isTv && !isPortrait && (externalDisplayDisabled || !hasSecondaryDisplay)
    }

    private fun sendGamepadToggle() {
        rendererService.sendToggleGamepadToMouse()
    }

    fun stopClient() {
        rendererService.stopClient()
    }

    fun restart() {
        rendererService.restartStream()
    }

    fun shutdownVm() {
        shadowService.shutdownVM(false)
    }

    fun getNavigationItems(): LiveData<OverlayState> = navigationItems

    // An already built menu is kept as is while in a secondary session
    fun refreshNavigation() {
        val currentState = navigationItems.value
        if (currentState?.menuItems.isNullOrEmpty() || !secondarySession) {
            rebuildNavigation()
        }
    }

    /**
     * Example: a primary phone session yields HOME, SETTINGS, RESTART, KEYBOARD, SHORTCUTS,
     * GAMEPADS, TOUCH_MODE; a primary TV session yields RESUME, HOME, SETTINGS, RESTART, KEYBOARD,
     * SHORTCUTS, POWER; a secondary phone session yields HOME alone.
     */
    private fun rebuildNavigation() {
        val isTv = TvUtils.isTv(appContext)
        val isPortrait = appContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val navIds = mutableListOf<NavigationId?>()
        if (TvUtils.isTv(appContext)) {
            navIds += NavigationId.NAVIGATION_ID_RESUME
        }
        navIds += NavigationId.NAVIGATION_ID_HOME
        if (!secondarySession) {
            navIds += NavigationId.NAVIGATION_ID_SETTINGS
            navIds += NavigationId.NAVIGATION_ID_RESTART

            navIds += NavigationId.NAVIGATION_ID_KEYBOARD
            navIds += NavigationId.NAVIGATION_ID_SHORTCUTS
            // Nulls keep the device-dependent entries in their fixed positions, and filterNotNull
            // below drops them.
            navIds += if (!isTv) NavigationId.NAVIGATION_ID_GAMEPADS else null
            navIds += if (isTv) NavigationId.NAVIGATION_ID_POWER else null
            navIds += if (!isTv) NavigationId.NAVIGATION_ID_TOUCH_MODE else null
        }
        val stableNav = navIds.filterNotNull()

        // Building the menu in portrait also turns the virtual gamepad preference off.
        if (preferencesService.controlsGamePadVirtualEnabled && isPortrait) {
            preferencesService.controlsGamePadVirtualEnabled = false
        }

        val currentNav = navigationItems.value?.menuItems
        // List equality compares contents, so an unchanged menu posts nothing; copy keeps the
        // other OverlayState fields.
        if (currentNav != stableNav) {
            navigationItems.postValue(navigationItems.value?.copy(menuItems = stableNav))
        }
    }

    fun toggleGamepadToMouse() {
        rendererService.sendToggleGamepadToMouse()
    }

    fun toggleGamePadVirtual() {
        // Flips the stored flag; the preferenceChange subscription recomputes visibility for this
        // key if the preference service emits it.
        preferencesService.controlsGamePadVirtualEnabled = !preferencesService.controlsGamePadVirtualEnabled
    }

    fun sendKeyCombo(id: ShortcutId) {
        sendScanCodes(*id.toKeyCodes())
    }

    /**
     * Every code is pressed in the given order, then every code is released in that same order,
     * not in reverse: codes a, b give press a, press b, release a, release b. toShort keeps only
     * the low 16 bits of each Int.
     */
    private fun sendScanCodes(vararg scanCodes: Int) {
        scanCodes.forEach { scanCode ->
            rendererService.sendScanCode(
                code = scanCode.toShort(),
                pressed = true,
            )
        }
        scanCodes.forEach { scanCode ->
            rendererService.sendScanCode(
                code = scanCode.toShort(),
                pressed = false,
            )
        }
    }

    /**
     * Application-scoped context from AndroidViewModel, used for the TV check and the orientation
     * check.
     */
    private val appContext: Context
        get() = getApplication<Application>().applicationContext
}
