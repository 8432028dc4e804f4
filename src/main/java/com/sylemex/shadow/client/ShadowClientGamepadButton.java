/*
 * Button identifiers that sendGamepadButton forwards together with a pressed flag.
 */
package com.sylemex.shadow.client;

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
    B16
}
