/*
 * Gamepad buttons, sixteen in all, from X through B16.
 */
package com.sylemex.shadow.core;

public enum ShadowClientGamepadButton {
    X,
    Y,
    A,
    B,
    RIGHTTHUMB,
    LEFTTHUMB,
    R1,
    L1,
    START,
    SELECT,
    MODE,
    C,
    Z,
    R2,
    L2,
    B16,
    ;
}
