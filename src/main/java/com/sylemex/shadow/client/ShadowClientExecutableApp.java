/*
 * Targets for executeApp, passed unchanged to its native counterpart.
 */
package com.sylemex.shadow.client;

public enum ShadowClientExecutableApp {
    EDGE, CHROME, DEFAULT_BROWSER
}
