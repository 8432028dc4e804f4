/*
 * Mouse buttons: LEFT, RIGHT, MIDDLE, X1 and X2.
 */
package com.sylemex.shadow.core;

public enum ShadowClientMouseButton {
    LEFT,
    RIGHT,
    MIDDLE,
    X1,
    X2,
    ;
}
