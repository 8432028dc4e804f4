package com.sylemex.shadow.input.handler

import android.view.KeyEvent
import android.view.MotionEvent

/**
 * Takes the streaming screen's motion and key events; true when the event was consumed.
 */
interface InputHandler {
    fun handle(event: MotionEvent): Boolean
    fun handle(event: KeyEvent): Boolean
}
