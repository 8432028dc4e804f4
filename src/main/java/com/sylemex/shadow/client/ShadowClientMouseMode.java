/*
 * Coordinate mode that the mouse button and motion calls forward to native code.
 */
package com.sylemex.shadow.client;

public enum ShadowClientMouseMode {
    RELATIVE, ABSOLUTE
}
