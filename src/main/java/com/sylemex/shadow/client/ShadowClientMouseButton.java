/*
 * Buttons that sendMouseButton forwards along with a position and pressed state.
 */
package com.sylemex.shadow.client;

public enum ShadowClientMouseButton {
    LEFT,
    RIGHT,
    MIDDLE,
    X1,
    X2
}
