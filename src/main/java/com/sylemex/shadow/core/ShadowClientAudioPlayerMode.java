/*
 * Audio player modes: DEFAULT, ANDROID_OBOE and UNDEFINED, in that order.
 */
package com.sylemex.shadow.core;

public enum ShadowClientAudioPlayerMode {
    DEFAULT,
    ANDROID_OBOE,
    UNDEFINED,
    ;
}
