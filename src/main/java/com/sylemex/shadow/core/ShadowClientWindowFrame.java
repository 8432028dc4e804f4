/*
 * An immutable value holding a window origin as two longs, a size as two shorts and a maximized
 * flag, which Android can pass through a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: origX, origY, width, height, maximized. A Parcel holds no
 * field names, so a change of order on one side alone shifts every later field.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowClientWindowFrame implements Parcelable {
    final long origX;
    final long origY;
    final short width;
    final short height;
    final boolean maximized;

    public ShadowClientWindowFrame(long origX, long origY, short width, short height, boolean maximized) {
        this.origX = origX;
        this.origY = origY;
        this.width = width;
        this.height = height;
        this.maximized = maximized;
    }

    public short getHeight() {
        return height;
    }

    public boolean getMaximized() {
        return maximized;
    }

    public long getOrigX() {
        return origX;
    }

    public long getOrigY() {
        return origY;
    }

    public short getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "ShadowClientWindowFrame{" +
                "origX=" + origX +
                "," +
                "origY=" + origY +
                "," +
                "width=" + width +
                "," +
                "height=" + height +
                "," +
                "maximized=" + maximized +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.origX);
        dest.writeLong(this.origY);
        // Each short is widened to an int here and cast back to short on read, so any short value,
        // for example -1 or 1920, survives the round trip unchanged.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.maximized ? (byte) 1 : 0);
    }

    public ShadowClientWindowFrame(Parcel in) {
        this.origX = in.readLong();
        this.origY = in.readLong();
        this.width = (short) in.readInt();
        this.height = (short) in.readInt();
        this.maximized = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ShadowClientWindowFrame> CREATOR = new Parcelable.Creator<ShadowClientWindowFrame>() {
        @Override
        public ShadowClientWindowFrame createFromParcel(Parcel source) {
            return new ShadowClientWindowFrame(source);
        }

        @Override
        public ShadowClientWindowFrame[] newArray(int size) {
            return new ShadowClientWindowFrame[size];
        }
    };
}
