/*
 * Game sources passed unchanged to the native startGame and stopGame calls.
 */
package com.sylemex.shadow.client;

public enum ShadowClientGameProvider {
    STEAM,
    EPIC,
    BNET,
    ORIGIN,
    UPLAY,
    GENERIC,
    UNINSTALLER,
    ROCKSTAR,
    GOG,
    WINDOWSSTORE
}
