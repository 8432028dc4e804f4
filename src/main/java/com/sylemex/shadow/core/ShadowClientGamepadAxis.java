/*
 * Gamepad axes: the right and left stick axes, then the two triggers.
 */
package com.sylemex.shadow.core;

public enum ShadowClientGamepadAxis {
    RIGHTX,
    RIGHTY,
    LEFTX,
    LEFTY,
    LEFTTRIGGER,
    RIGHTTRIGGER,
    ;
}
