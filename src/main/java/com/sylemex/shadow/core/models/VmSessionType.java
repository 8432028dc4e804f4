/*
 * Enumerates the three kinds of VM session as plain constants.
 */
package com.sylemex.shadow.core.models;

public enum VmSessionType {
    PRIMARY,
    REMOTE_SCREEN,
    REMOTE_CONTROL
}
