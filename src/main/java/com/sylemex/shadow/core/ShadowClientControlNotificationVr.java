/*
 * VR notification states, from UNDEFINED through STARTING_STREAM to VR_PROXY_STARTED.
 */
package com.sylemex.shadow.core;

public enum ShadowClientControlNotificationVr {
    UNDEFINED,
    STARTING_STREAM,
    WAITING_ACTIVE_STEAM_USER,
    STARTING_STEAMVR,
    STARTING_VR_PROXY,
    VR_PROXY_STARTED,
    ;
}
