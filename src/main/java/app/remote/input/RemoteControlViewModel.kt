/*
 * Drives a remote-control session: on creation it subscribes a renderer callback and starts the VM
 * session, then routes user input to that session. Key events go to the injected keyboard handler.
 * Motion events go first to the two-finger tap detector and then to the trackpad handler, whose
 * events reach the window manager. Virtual gamepad callbacks go through a lazily built forwarder.
 * Session state reaches the UI through LiveData fields updated with postValue.
 */
package app.remote.input

import android.view.KeyEvent
import android.view.MotionEvent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.ShadowController
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ShadowError

import app.gesture.TrackpadEvent
import app.input2.KeyboardInput
import app.input2.TrackpadInputHandler
import app.input2.TwoFingerTapDetector
import app.input2.TwoFingerTapDetector.TapCallback
import app.renderer.MultiWindowManager

import event.Event

import gamepad.ControllerEventListener
import gamepad.GamepadForwarder

import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger

import shortcut.ShortcutId
import shortcut.toKeyCodes

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import timber.log.Timber

/** ViewModel for a remote-control session: forwards keyboard, trackpad and virtual gamepad input
 * to the VM. */
class RemoteControlViewModel :
  ViewModel(), ControllerEventListener, TapCallback, KoinComponent {

  // Player index passed along with trackpad events and input window binding.
  private var playerIndex: Short = 0

  private val shadowService: ShadowService by inject()
  private val rendererService: RendererServiceInterface by inject()
  private val shadowController: ShadowController by inject()
  private val inputService: MultiWindowManager by inject()
  private val keyboard: KeyboardInput by inject()
  /**
   * The tap detector receives this view model as its TapCallback, so a detected two-finger tap
   * arrives in onTwoFingerTap.
   */
  private val mouse by inject<TwoFingerTapDetector> {
    parametersOf(this)
  }
  /**
   * The trackpad handler gets a reference to onTrackpadEventListener, which is how its events
   * reach inputService along with playerIndex.
   */
  private val touch by inject<TrackpadInputHandler> {
    parametersOf(::onTrackpadEventListener)
  }

  /**
   * Both callbacks hold this view model so they can post to its LiveData. rendererCallback is
   * registered with rendererService, while errorCallback is the window that the mouse methods
   * bind, unbind and unregister with inputService.
   */
  private val rendererCallback = ShadowCallbackListener(this)
  private val errorCallback = ErrorRendererCallback(this)

  private val rendererMode = DisplayMode.REMOTE_CONTROL

  val errors = MutableLiveData<ShadowError>()
  /**
   * Starts true and is set to false by the renderer callback's onWaitingForVideo, whatever value
   * that callback receives.
   */
  val videoWaiting = MutableLiveData(true)

  val trackpadVisible = MutableLiveData(false)
  private val trackpadDisposition = MutableLiveData(TrackpadDisposition.LEFT)
  val disposition: MutableLiveData<TrackpadDisposition>
    get() = trackpadDisposition

  val trackpadEnabled = MutableLiveData(false)

  private val _keyboardRequest = MutableLiveData<Event<Boolean>>()
  val keyboardRequest: MutableLiveData<Event<Boolean>>
    get() = _keyboardRequest

  /**
   * Subscribing before start lets rendererCallback receive callbacks raised while the session
   * starts.
   */
  init {
    // Subscribe to renderer callbacks, then start the remote-control session.
    rendererService.subscribe(rendererCallback)
    shadowService.start(VmSessionType.REMOTE_CONTROL)
  }

  /**
   * Unsubscribes the renderer callback and removes the errorCallback window if inputService still
   * holds it; the VM itself is shut down only by shutdownSession.
   */
  override fun onCleared() {
    super.onCleared()

    rendererService.unsubscribe(rendererCallback)
    removeMouseListener()
  }

  /**
   * Passes a key event to the keyboard input handler in remote-control mode.
   */
  fun dispatchKeyEvent(event: KeyEvent): Boolean =
    keyboard.onKeyEvent(event, rendererMode)

  /**
   * Lets the tap detector handle the motion event first and hands it to the trackpad handler
   * otherwise.
   */
  fun onMotionEvent(event: MotionEvent) {
    // mouse.onMotionEvent returns whether the tap detector consumed the event, and only unconsumed
    // events go on to the trackpad handler.
    if (!mouse.onMotionEvent(event, rendererMode)) {
      touch.onMotionEvent(event, rendererMode)
    }
  }

  fun onTrackpadEventListener(event: TrackpadEvent) {
    Timber.i("onTrackpadEvent: $event")
    inputService.onKeyEvent(playerIndex, event)
  }

  fun clearInputState() {
    inputService.pauseClient()
  }

  fun resumeInput() {
    inputService.resumeClient()
  }

  fun shutdownSession() {
    shadowService.shutdownVM(false)
  }

  fun showTrackpad() {
    trackpadVisible.postValue(true)
  }

  /**
   * Unlike detachMouse, which unbinds, this unregisters errorCallback from inputService. The
   * containsWindow guard skips the call when the window is absent.
   */
  fun removeMouseListener() {
    if (inputService.containsWindow(errorCallback)) {
      inputService.unregisterWindow(errorCallback)
    }
  }

  fun hideTrackpad() {
    trackpadVisible.postValue(false)
  }

  /**
   * Flips trackpadEnabled from its last set value: true becomes false, false becomes true, and an
   * unset null becomes false.
   */
  fun toggleTrackpad() {
    val value = trackpadEnabled.value
    trackpadEnabled.postValue(value != null && !value)
  }

  /**
   * Unbinds errorCallback only when inputService reports it registered, so calling this without a
   * prior attachMouse makes no unbind call.
   */
  fun detachMouse() {
    if (inputService.isWindowRegistered(errorCallback)) {
      inputService.unbindWindow(errorCallback)
    }
  }

  fun setTrackpadDisposition(trackpadDisposition: TrackpadDisposition) {
    this.trackpadDisposition.postValue(trackpadDisposition)
  }

  /**
   * Built on the first gamepad callback or plug or unplug call; the lambda it receives posts false
   * to trackpadVisible.
   */
  private val inputManager by lazy {
    GamepadForwarder(shadowController) { trackpadVisible.postValue(false) }
  }

  override fun onTrigger(trigger: GamepadTrigger, value: Float) {
    inputManager.onTrigger(trigger, value)
  }

  override fun onStick(stick: GamepadStick, x: Float, y: Float) {
    inputManager.onStick(stick, x, y)
  }

  override fun onButton(button: GamepadButton, pressed: Boolean) {
    inputManager.onButton(button, pressed)
  }

  override fun onHat(x: Int, y: Int) {
    inputManager.onHat(x, y)
  }

  override fun onTwoFingerTap() {
    Timber.i("onKeyboardRequestGesture")
    // Each tap posts a new Event(true) to keyboardRequest rather than a plain Boolean.
    _keyboardRequest.postValue(Event(true))
  }

  /**
   * Binds [errorCallback] as the input window for the current player index.
   */
  fun attachMouse() {
    inputService.bindWindow(playerIndex, errorCallback)
  }

  /**
   * Sends an unplug only when the forwarder holds a player index; with a null index nothing is
   * sent, and the index is left unchanged afterwards.
   */
  fun unplugGamepad() {
    inputManager.playerIndex?.let { rendererService.sendVirtualGameControllerUnplug(it) }
  }

  fun plugGamepad(gamepadName: String) {
    // Stores the index the renderer service returns for the plugged controller, which
    // unplugGamepad later passes back.
    inputManager.playerIndex = rendererService.sendVirtualGameControllerPlug(gamepadName)
  }

  /**
   * Presses every scan code of the shortcut in order, then releases them in the same order, so a
   * combination is held down together. For codes [A, B] the calls are A down, B down, A up, B up.
   * Each key code is narrowed to Short before sending.
   */
  fun sendKey(id: ShortcutId) {
    val codes = id.toKeyCodes()
    codes.forEach { keyCode ->
      shadowController.sendScanCode(keyCode.toShort(), true)
    }
    codes.forEach { keyCode ->
      shadowController.sendScanCode(keyCode.toShort(), false)
    }
  }

  private class ShadowCallbackListener(
    private val viewModel: RemoteControlViewModel
  ) : SimpleShadowCallback() {
    override fun onAppInitialized() {
      Timber.e("onAppInitialized")
    }

    override fun onWaitingForVideo(value: Short) {
      Timber.e("onWaitingForVideo: $value")
      viewModel.videoWaiting.postValue(false)
    }

    override fun onClientError(component: ShadowClientComponent, errorCode: Int) {
      Timber.e("onClientError: $component, $errorCode")
    }

    override fun onClientStopped(component: ShadowClientComponent, reason: Int) {
      Timber.e("onClientStopped: $component, $reason")
    }

    override fun onStreamingReachable() {
      Timber.e("onStreamingReachable")
    }
  }

  private class ErrorRendererCallback(private val viewModel: RemoteControlViewModel) :
    RendererCallbackAdapter() {
    override val display: InternalDisplay = InternalDisplay.PRIMARY
    /**
     * Posts the received error, which may be null, to errors for the UI to observe.
     */
    override fun finishFromError(error: ShadowError?) {
      Timber.e("finish: $error")
      viewModel.errors.postValue(error)
    }
  }
}
