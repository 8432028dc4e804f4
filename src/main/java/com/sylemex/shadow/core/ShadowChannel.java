/*
 * Nine channel constants, ordered from VM_PROXY to GAMEPAD_CHAN.
 */
package com.sylemex.shadow.core;

public enum ShadowChannel {
    VM_PROXY,
    CTRL_CHAN,
    VIDEO_CHAN,
    AUDIO_OUT_CHAN,
    AUDIO_IN_CHAN,
    INPUT_CHAN,
    CURSOR_CHAN,
    CLIPBOARD_CHAN,
    GAMEPAD_CHAN
}
