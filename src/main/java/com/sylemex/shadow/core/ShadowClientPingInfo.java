/*
 * Holds an immutable record of two ping values and a timestamp. Unlike several of its sibling
 * value classes, it is not Parcelable.
 */
package com.sylemex.shadow.core;

public final class ShadowClientPingInfo {
    final float pingToBox;
    final float pingToVM;
    final long timestamp;
    public ShadowClientPingInfo(
            float pingToBox,
            float pingToVM,
            long timestamp) {
        this.pingToBox = pingToBox;
        this.pingToVM = pingToVM;
        this.timestamp = timestamp;
    }

    public float getPingToBox() {
        return pingToBox;
    }

    public float getPingToVM() {
        return pingToVM;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints each float with Java's default float formatting, for example 12.5.
        return "ShadowClientPingInfo{" +
                "pingToBox=" + pingToBox +
                "," + "pingToVM=" + pingToVM +
                "," + "timestamp=" + timestamp +
                "}";
    }
}
