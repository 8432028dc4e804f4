/*
 * Five channel states, ordered from UNKNOWN to ERROR.
 */
package com.sylemex.shadow.core;

public enum ShadowChannelStatus {
    UNKNOWN,
    STARTED,
    CONNECTED,
    STOPPED,
    ERROR
}
