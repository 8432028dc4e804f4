/*
 * Device configurations: DEFAULT, TV and VR.
 */
package com.sylemex.shadow.core;

public enum ShadowClientDeviceConfiguration {
    DEFAULT,
    TV,
    VR,
    ;
}
