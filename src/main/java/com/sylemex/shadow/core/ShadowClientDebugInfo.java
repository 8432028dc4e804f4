/*
 * Holds an immutable snapshot of thirteen playback statistics: renderer, decoder and painter
 * names, frame rates and durations, viewport and resolution sizes, ping and packet loss. The
 * snapshot can be passed through an Android Parcel. writeToParcel and the Parcel constructor share
 * one fixed order of Strings, ints and longs. If one side reads a long where an int was written,
 * every field after it is shifted, so any change must be made to both sides at the same position.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowClientDebugInfo implements Parcelable {
    final String rendererType;
    final int rendererFps;
    final long rendererDuration;
    final String decoderType;
    final int decoderFps;
    final long decoderDuration;
    final String painterType;
    final long viewportWidth;
    final long viewportHeight;
    final int ping;
    final int packetLoss;
    final long resolutionWidth;
    final long resolutionHeight;
    /**
     * Stores each value as given, with no range or null checks, so callers decide what counts as
     * valid.
     */
    public ShadowClientDebugInfo(
            String rendererType,
            int rendererFps,
            long rendererDuration,
            String decoderType,
            int decoderFps,
            long decoderDuration,
            String painterType,
            long viewportWidth,
            long viewportHeight,
            int ping,
            int packetLoss,
            long resolutionWidth,
            long resolutionHeight) {
        this.rendererType = rendererType;
        this.rendererFps = rendererFps;
        this.rendererDuration = rendererDuration;
        this.decoderType = decoderType;
        this.decoderFps = decoderFps;
        this.decoderDuration = decoderDuration;
        this.painterType = painterType;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.ping = ping;
        this.packetLoss = packetLoss;
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
    }

    public long getDecoderDuration() {
        return decoderDuration;
    }

    public int getDecoderFps() {
        return decoderFps;
    }

    public String getDecoderType() {
        return decoderType;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public String getPainterType() {
        return painterType;
    }

    public int getPing() {
        return ping;
    }

    public long getRendererDuration() {
        return rendererDuration;
    }

    public int getRendererFps() {
        return rendererFps;
    }

    public String getRendererType() {
        return rendererType;
    }

    public long getResolutionHeight() {
        return resolutionHeight;
    }

    public long getResolutionWidth() {
        return resolutionWidth;
    }

    public long getViewportHeight() {
        return viewportHeight;
    }

    public long getViewportWidth() {
        return viewportWidth;
    }

    /**
     * String fields may be null; concatenation then prints "null" rather than throwing.
     */
    @Override
    public String toString() {
        return "ShadowClientDebugInfo{" +
                "rendererType=" + rendererType +
                "," + "rendererFps=" + rendererFps +
                "," + "rendererDuration=" + rendererDuration +
                "," + "decoderType=" + decoderType +
                "," + "decoderFps=" + decoderFps +
                "," + "decoderDuration=" + decoderDuration +
                "," + "painterType=" + painterType +
                "," + "viewportWidth=" + viewportWidth +
                "," + "viewportHeight=" + viewportHeight +
                "," + "ping=" + ping +
                "," + "packetLoss=" + packetLoss +
                "," + "resolutionWidth=" + resolutionWidth +
                "," + "resolutionHeight=" + resolutionHeight +
                "}";
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is String, int, long, String, int, long, String, long, long, int, int,
        // long, long; Parcel.writeString accepts null and readString gives it back as null.
        out.writeString(rendererType);
        out.writeInt(rendererFps);
        out.writeLong(rendererDuration);
        out.writeString(decoderType);
        out.writeInt(decoderFps);
        out.writeLong(decoderDuration);
        out.writeString(painterType);
        out.writeLong(viewportWidth);
        out.writeLong(viewportHeight);
        out.writeInt(ping);
        out.writeInt(packetLoss);
        out.writeLong(resolutionWidth);
        out.writeLong(resolutionHeight);
    }

    /**
     * Android calls this to rebuild instances from a Parcel, passing the Parcel to the constructor
     * below.
     */
    public static final Creator<ShadowClientDebugInfo> CREATOR = new Creator<ShadowClientDebugInfo>() {
        @Override
        public ShadowClientDebugInfo createFromParcel(Parcel source) {
            return new ShadowClientDebugInfo(source);
        }

        @Override
        public ShadowClientDebugInfo[] newArray(int size) {
            return new ShadowClientDebugInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; each read must match the
     * type written at that position.
     */
    public ShadowClientDebugInfo(Parcel in) {
        this.rendererType = in.readString();
        this.rendererFps = in.readInt();
        this.rendererDuration = in.readLong();
        this.decoderType = in.readString();
        this.decoderFps = in.readInt();
        this.decoderDuration = in.readLong();
        this.painterType = in.readString();
        this.viewportWidth = in.readLong();
        this.viewportHeight = in.readLong();
        this.ping = in.readInt();
        this.packetLoss = in.readInt();
        this.resolutionWidth = in.readLong();
        this.resolutionHeight = in.readLong();
    }
}
