/*
 * Holds two static ints that start at -1. No code shown here reads or changes them.
 */
package com.sylemex.shadow.core.utils;

public class AudioUtil {
    private static int sDeviceFrameRate = -1;
    private static int sDeviceFramesPerBuffer = -1;
}
