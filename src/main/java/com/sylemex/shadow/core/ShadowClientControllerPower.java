/*
 * Controller power levels, from UNKNOWN and EMPTY up to FULL, plus WIRED.
 */
package com.sylemex.shadow.core;

public enum ShadowClientControllerPower {
    UNKNOWN,
    EMPTY,
    LOW,
    MEDIUM,
    FULL,
    WIRED,
    ;
}
