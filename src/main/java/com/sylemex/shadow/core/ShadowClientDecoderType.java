/*
 * Decoder kinds, from UNDEFINED and DEFAULT through FFMPEG.
 */
package com.sylemex.shadow.core;

public enum ShadowClientDecoderType {
    UNDEFINED,
    DEFAULT,
    MEDIA_CODEC,
    MPP,
    VAAPI,
    AV_FOUNDATION,
    DXVA2,
    FFMPEG,
    ;
}
