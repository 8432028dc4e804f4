/*
 * Touch input preference: direct touch mode or trackpad mode.
 */
package com.sylemex.shadow.core.api.service.preferences;

public enum TouchMode {

    TOUCH_MODE,
    TRACKPAD_MODE
}
