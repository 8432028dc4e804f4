/*
 * Two constants with no fields or methods, so their ordinals are 0 for CLIENTDECODER and 1 for
 * STREAMER.
 */
package com.sylemex.shadow.core;

public enum ShadowVideoResolutionFallbackSource {

    CLIENTDECODER,
    STREAMER;
}
