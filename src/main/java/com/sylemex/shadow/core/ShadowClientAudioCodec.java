/*
 * Audio codec choices: UNDEFINED, DEFAULT, OPUS, PCM and FLAC.
 */
package com.sylemex.shadow.core;

public enum ShadowClientAudioCodec {
    UNDEFINED,
    DEFAULT,
    OPUS,
    PCM,
    FLAC,
    ;
}
