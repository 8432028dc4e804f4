/*
 * Holds a codec's capabilities in final fields, built only through newInstance; toString prints
 * every field. @Keep stops code shrinking from removing or renaming the class and its fields, so
 * lookups by name still find them.
 */
package com.sylemex.shadow.core.utils;

import androidx.annotation.Keep;

@Keep
public final class CodecInfo {
    @Keep
    public final String name;
    @Keep
    public final boolean adaptive;
    @Keep
    public final int maxInputSize;
    @Keep
    public final boolean autoFrc;
    @Keep
    public final boolean tunneled;
    @Keep
    public final boolean lowLatency;
    @Keep
    public final int maxWidth;
    @Keep
    public final int maxHeight;
    @Keep
    public final boolean isRateSupported;

    /**
     * The parameter order differs from the field order: maxInputSize comes after lowLatency, and
     * tunneled comes before it. Callers must follow this parameter list, not the order in which
     * the fields are declared.
     */
    private CodecInfo(String name, boolean adaptive, boolean tunneled, boolean lowLatency, int maxInputSize, boolean autoFrc, int maxWidth, int maxHeight, boolean isRateSupported) {
        this.name = name;
        this.adaptive = adaptive;
        this.maxInputSize = maxInputSize;
        this.autoFrc = autoFrc;
        this.tunneled = tunneled;
        this.lowLatency = lowLatency;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.isRateSupported = isRateSupported;
    }

    /**
     * maxHeight is an Integer and is unboxed when passed to the constructor, so a null value
     * throws NullPointerException.
     */
    public static CodecInfo newInstance(String name, boolean adaptive, boolean tunneled, boolean lowLatency, int maxInputSize, boolean autoFrc, int maxWidth, Integer maxHeight, boolean isRateSupported) {
        return new CodecInfo(name, adaptive, tunneled, lowLatency, maxInputSize, autoFrc, maxWidth, maxHeight, isRateSupported);
    }

    @Override
    public String toString() {
        return "CodecInfo{" +
                "name='" + name + '\'' +
                ", adaptive=" + adaptive +
                ", maxInputSize=" + maxInputSize +
                ", autoFrc=" + autoFrc +
                ", tunneled=" + tunneled +
                ", lowLatency=" + lowLatency +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                ", isRateSupported=" + isRateSupported +
                '}';
    }
}
