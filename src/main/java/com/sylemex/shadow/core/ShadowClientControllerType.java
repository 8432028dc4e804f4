/*
 * Controller kinds: two Xbox pads, DUALSHOCK4, HMD, and left or right controllers.
 */
package com.sylemex.shadow.core;

public enum ShadowClientControllerType {
    XBOX_360,
    XBOX_ONE,
    DUALSHOCK4,
    HMD,
    CONTROLLER_LEFT,
    CONTROLLER_RIGHT,
    ;
}
