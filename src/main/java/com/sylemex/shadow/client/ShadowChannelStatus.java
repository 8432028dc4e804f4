/*
 * Channel states carried by ShadowStatus and parcelled by ordinal.
 */
package com.sylemex.shadow.client;

public enum ShadowChannelStatus {
    UNKNOWN,
    STARTED,
    CONNECTED,
    STOPPED,
    ERROR
}
