/*
 * Video codecs; ClientConfig parcels them by ordinal, so keep this order.
 */
package com.sylemex.shadow.client;

public enum ShadowClientVideoCodec {
    H264,
    H265
}
