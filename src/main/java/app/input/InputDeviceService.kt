/*
 * Keeps a live list of connected gamepads and mice and publishes it through a BehaviorSubject. At
 * construction, init scans the devices already present, emits that list, and then registers
 * DeviceListener. The listener adds or removes entries in the shared devices list and emits a new
 * copy after each change. Callers only subscribe through getDeviceSubject; they receive the latest
 * snapshot at once and every later one.
 */
package app.input

import android.content.Context
import android.hardware.input.InputManager
import android.view.InputDevice
import controls.InputDeviceUtils
import devices.GamepadItem
import devices.InputDeviceItem
import devices.MouseItem
import io.reactivex.rxjava3.subjects.BehaviorSubject
import timber.log.Timber

class InputDeviceService(
    private val context: Context,
) {

    /**
     * Holds the last emitted snapshot; because init emits before the constructor returns, a
     * subscriber gets the scanned list, not this empty default.
     */
    private val subject = BehaviorSubject.createDefault<List<InputDeviceItem>>(emptyList())

    private val inputManager: InputManager by lazy {
        context.getSystemService(Context.INPUT_SERVICE) as InputManager
    }

    /**
     * Mutable backing list shared by init and the listener; every emission passes a copy made by
     * toList, so later edits never change a list a subscriber already holds.
     */
    private val devices = arrayListOf<InputDeviceItem>()

    private val listener = DeviceListener()

    fun getDeviceSubject(): BehaviorSubject<List<InputDeviceItem>> {
        return subject
    }

    inner class DeviceListener : InputManager.InputDeviceListener {
        override fun onInputDeviceAdded(deviceId: Int) {
            // The id check in each branch means a device that counts as both gamepad and mouse is
            // added once, as a GamepadItem, because the mouse branch then finds its id already
            // present.
            if (InputDeviceUtils.isGamepad(deviceId)) {
                if (devices.firstOrNull { it.id == deviceId } == null) {
                    Timber.e("InputDeviceService onInputDeviceAdded add gamepad")
                    inputManager.getInputDevice(deviceId)?.let {
                        devices.add(GamepadItem(deviceId, it.name))
                        subject.onNext(devices.toList())
                    }
                }
            }
            if (InputDeviceUtils.isMouse(deviceId)) {
                if (devices.firstOrNull { it.id == deviceId } == null) {
                    Timber.e("InputDeviceService onInputDeviceAdded add mouse")
                    inputManager.getInputDevice(deviceId)?.let {
                        devices.add(MouseItem(deviceId, it.name))
                        subject.onNext(devices.toList())
                    }
                }
            }
        }

        override fun onInputDeviceRemoved(deviceId: Int) {
            // Removal matches by id only; an id that was never tracked is ignored and nothing is
            // emitted.
            devices.firstOrNull { deviceId == it.id }?.let {
                Timber.e("InputDeviceService onInputDeviceRemoved remove device")
                devices.remove(it)
                subject.onNext(devices.toList())
            }
        }

        /**
         * Changes to a device that is already tracked do not update its name or type.
         */
        override fun onInputDeviceChanged(deviceId: Int) {}
    }

    init {
        Timber.e("InputDeviceService init")
        // Collect the devices that are already connected
        val mouseDevices = InputDeviceUtils.getDeviceIds(InputDevice.SOURCE_MOUSE)
            .filter { InputDeviceUtils.isMouse(it) }
            .mapNotNull { inputManager.getInputDevice(it) }
            .map { MouseItem(it.id, it.name) }

        // Gamepads are appended after mice, so the first emitted list has all mice before all
        // gamepads.
        val gamepads = InputDeviceUtils.getDeviceIds(
            InputDevice.SOURCE_GAMEPAD
        )
            .filter { InputDeviceUtils.isGamepad(it) }
            .mapNotNull { inputManager.getInputDevice(it) }
            .map { GamepadItem(it.id, it.name) }

        devices.addAll(mouseDevices)
        devices.addAll(gamepads)

        subject.onNext(devices.toList())

        // Registered after the scan, with a null handler so callbacks come on the calling thread's
        // looper; the listener's id check keeps a device reported again from being added twice.
        inputManager.registerInputDeviceListener(listener, null)
    }

}
