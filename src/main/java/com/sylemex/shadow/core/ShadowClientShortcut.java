/*
 * Shortcut actions: TOGGLE_OVERLAY and TOGGLE_GAMEPAD_TO_MOUSE.
 */
package com.sylemex.shadow.core;

public enum ShadowClientShortcut {
    TOGGLE_OVERLAY,
    TOGGLE_GAMEPAD_TO_MOUSE,
    ;
}
