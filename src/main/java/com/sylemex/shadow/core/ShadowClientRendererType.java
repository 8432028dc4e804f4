/*
 * Renderer kinds, from UNDEFINED and DEFAULT through MEDIA_CODEC.
 */
package com.sylemex.shadow.core;

public enum ShadowClientRendererType {
    UNDEFINED,
    DEFAULT,
    AV_FOUNDATION,
    OPEN_GL,
    VA_X11,
    DRM,
    D3D11,
    MEDIA_CODEC,
    ;
}
