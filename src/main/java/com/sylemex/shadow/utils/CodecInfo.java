/*
 * Immutable record of a codec's name and capabilities: adaptive and tunneled support, maximum
 * input size, autoFrc, maximum width and height, and whether a rate is supported. The constructor
 * is private, so newInstance is the only way to build one. toString lists every field.
 */
package com.sylemex.shadow.utils;

import androidx.annotation.Keep;

@Keep
public final class CodecInfo {
    @Keep public final String name;

    @Keep public final boolean adaptive;
    @Keep public final boolean tunneled;
    @Keep public final int maxInputSize;
    @Keep public final boolean autoFrc;
    @Keep public final int maxWidth;
    @Keep public final int maxHeight;
    @Keep public final boolean isRateSupported;


    private CodecInfo(
            String name,
            boolean adaptive,
            boolean tunneled,
            int maxInputSize,
            boolean autoFrc,
            int maxWidth,
            int maxHeight,
            boolean isRateSupported) {
        this.name = name;
        this.adaptive = adaptive;
        this.maxInputSize = maxInputSize;
        this.autoFrc = autoFrc;
        this.tunneled = tunneled;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.isRateSupported = isRateSupported;
    }

    /**
     * maxHeight arrives as a boxed Integer and is unboxed into the int parameter, so passing null
     * throws NullPointerException.
     */
    public static CodecInfo newInstance(String name, boolean adaptive, boolean tunneled, int maxInputSize, boolean autoFrc, int maxWidth, Integer maxHeight, boolean isRateSupported) {
        return new CodecInfo(name, adaptive, tunneled, maxInputSize, autoFrc, maxWidth, maxHeight, isRateSupported);
    }

    @Override
    public String toString() {
        return "CodecInfo{" +
                "name='" + name + '\'' +
                ", adaptive=" + adaptive +
                ", maxInputSize=" + maxInputSize +
                ", autoFrc=" + autoFrc +
                ", tunneled=" + tunneled +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                ", isRateSupported=" + isRateSupported +
                '}';
    }
}
