/*
 * Audio quality a preference can hold: regular or high.
 */
package com.sylemex.shadow.core.api.service.preferences;

public enum AudioQuality {

    REGULAR,
    HIGH
}
