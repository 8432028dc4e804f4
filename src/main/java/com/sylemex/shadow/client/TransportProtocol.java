/*
 * Per-stream transport choices; TransportLayerConfig parcels these by ordinal.
 */
package com.sylemex.shadow.client;

public enum TransportProtocol {
    TCP,
    UDP,
}
