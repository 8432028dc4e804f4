/*
 * Streaming profiles: UNDEFINED, SPEED, RELIABILITY, MANUAL and DEFAULT.
 */
package com.sylemex.shadow.core;

public enum ShadowClientStreamingProfile {
    UNDEFINED,
    SPEED,
    RELIABILITY,
    MANUAL,
    DEFAULT,
    ;
}
