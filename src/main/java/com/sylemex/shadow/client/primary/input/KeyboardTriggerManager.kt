/*
 * Opens the onscreen keyboard on a quick two-finger tap by finger or stylus, unless the virtual
 * gamepad is connected. A second pointer going down stamps the time. Lifting while two pointers
 * are down, within DELAY_CLICK of that stamp, calls showKeyboard.
 */
package com.sylemex.shadow.client.primary.input

import android.view.KeyEvent
import android.view.MotionEvent

import com.sylemex.shadow.input.handler.InputHandler

/**
 * Manages callbacks to show the onscreen keyboard.
 */
class KeyboardTriggerManager(private val callback: KeyboardTriggerCallback?,
                             private val virtualGamepad: VirtualGamepadManager)
    : InputHandler {

    companion object {
        private const val DELAY_CLICK = 100L
    }

    interface KeyboardTriggerCallback {
        fun showKeyboard()
    }

    private var pointerDownTimestamp = 0L

    /**
     * @return true if the event was handled.
     */
    private fun MotionEvent.onActionUp(): Boolean {
        when (action and actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                // Example: the second finger goes down at 1000 ms and lifts at 1080 ms, giving 80
                // ≤ 100, so the keyboard opens. Lifting at 1150 ms gives 150, so nothing happens.
                if (pointerCount == 2
                        && !virtualGamepad.isConnected
                        && System.currentTimeMillis() - pointerDownTimestamp <= DELAY_CLICK) {
                    callback?.showKeyboard()
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerDownTimestamp = System.currentTimeMillis()
            }
            else -> return false
        }
        // Down, up, pointer-down and pointer-up actions count as handled even when no keyboard is
        // shown.
        return true
    }

    override fun handle(event: MotionEvent): Boolean {
        // The tool type is read for the pointer this action belongs to.
        when (event.getToolType(event.actionIndex)) {
            MotionEvent.TOOL_TYPE_STYLUS,
            MotionEvent.TOOL_TYPE_FINGER -> return event.onActionUp()
        }

        return false
    }

    override fun handle(event: KeyEvent) = false

}
