/*
 * Enumerates six cause values as plain constants with no attached data.
 */
package com.sylemex.shadow.core.utils;

public enum Cause {
    AUTH,
    GAP,
    CLIENT,
    VMPROXY,
    STREAMER,
    VIDEO_DECODER
}
