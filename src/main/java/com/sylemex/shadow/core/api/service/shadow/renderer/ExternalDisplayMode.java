/*
 * External display setting: disabled, dual screen, or external.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer;

public enum ExternalDisplayMode {

    DISABLE,
    DUAL_SCREEN,
    EXTERNAL,
}
