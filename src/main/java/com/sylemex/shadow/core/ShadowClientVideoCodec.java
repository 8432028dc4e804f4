/*
 * Video codec choices: UNDEFINED, DEFAULT, H264 and H265.
 */
package com.sylemex.shadow.core;

public enum ShadowClientVideoCodec {
    UNDEFINED,
    DEFAULT,
    H264,
    H265,
    ;
}
