/*
 * Defines ten fixed constants with no fields or methods; their ordinal() values follow the order
 * in which they are listed.
 */
package com.sylemex.shadow.core;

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
    WINDOWS
}
