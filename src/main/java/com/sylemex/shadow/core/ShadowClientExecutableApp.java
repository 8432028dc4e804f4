/*
 * Defines three fixed constants, EDGE, CHROME and DEFAULT_BROWSER, which carry no fields or
 * methods.
 */
package com.sylemex.shadow.core;

public enum ShadowClientExecutableApp {
    EDGE,
    CHROME,
    DEFAULT_BROWSER,
}
