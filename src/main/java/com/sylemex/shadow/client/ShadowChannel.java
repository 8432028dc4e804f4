package com.sylemex.shadow.client;

/**
 * ShadowStatus parcels these values by ordinal, and ClientConfig parcels a list of them. Add new
 * channels only at the end.
 */
public enum ShadowChannel {
    /* Used for proxy's connections */
    VM_PROXY,
    /* A channel where control messages are sent to the server */
    CTRL_CHAN,
    /* A channel where received video is sent downstream to the client */
    VIDEO_CHAN,
    /* An audio channel used for sending generated sounds from the PC tower to the client */
    AUDIO_OUT_CHAN,
    /* An audio channel for sending microphone input from the client to the PC tower */
    AUDIO_IN_CHAN,
    /* A communication channel for sending mouse and keyboard actions from the client to the PC tower */
    INPUT_CHAN,
    /* A communication channel for sending cursor image metadata from the PC tower to the client */
    CURSOR_CHAN,
    /* A clipboard channel used for service clipboard-paste operations */
    CLIPBOARD_CHAN,
    /* GAMEPAD_CHAN is used from client to PC for sending gamepad input.
    *  It is also used for the client to request for available gamepads.
    *  In addition, it is also used for telling the PC agent there is gamepads available or that there is no longer
    *  a gamepad available. */
    GAMEPAD_CHAN
}
