/*
 * Video chroma options: UNDEFINED, DEFAULT, VC420 and VC444.
 */
package com.sylemex.shadow.core;

public enum ShadowClientVideoChroma {
    UNDEFINED,
    DEFAULT,
    VC420,
    VC444,
    ;
}
