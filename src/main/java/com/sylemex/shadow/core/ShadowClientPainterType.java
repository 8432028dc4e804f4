/*
 * Painter kinds, from UNDEFINED and DEFAULT through the OpenGL, VA and DRM variants.
 */
package com.sylemex.shadow.core;

public enum ShadowClientPainterType {
    UNDEFINED,
    DEFAULT,
    DIRECT_X,
    DXVA2,
    METAL,
    METAL_SOFT,
    AV_FOUNDATION,
    MEDIA_CODEC,
    OPEN_GL_SOFT,
    OPEN_GLES,
    OPEN_GL,
    VA_X11,
    VA_EGL,
    DRM,
    ;
}
