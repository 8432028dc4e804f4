/*
 * Axis identifiers that sendGamepadAxis forwards with a signed 16-bit value.
 */
package com.sylemex.shadow.client;

public enum ShadowClientGamepadAxis {
    RIGHTX, RIGHTY, LEFTX, LEFTY, LEFTTRIGGER, RIGHTTRIGGER
}
