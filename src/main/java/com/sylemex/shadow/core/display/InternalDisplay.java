/*
 * Identifies one of two internal displays: primary or secondary.
 */
package com.sylemex.shadow.core.display;

public enum InternalDisplay {
    PRIMARY,
    SECONDARY;
}
