/*
 * Mouse modes: RELATIVE or ABSOLUTE.
 */
package com.sylemex.shadow.core;

public enum ShadowClientMouseMode {
    RELATIVE,
    ABSOLUTE,
    ;
}
