/*
 * Holds an immutable window id and x, y position that can cross an Android Parcel. writeToParcel
 * and the Parcel constructor must handle the three fields in the same order.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowClientCursorPosition implements Parcelable {
    final short windowId;
    final int x;
    final int y;
    public ShadowClientCursorPosition(
            short windowId,
            int x,
            int y) {
        this.windowId = windowId;
        this.x = x;
        this.y = y;
    }

    public short getWindowId() {
        return windowId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "ShadowClientCursorPosition{" +
                "windowId=" + windowId +
                "," + "x=" + x +
                "," + "y=" + y +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The short window id is widened to int, because the fields are written as three ints.
        out.writeInt(windowId);
        out.writeInt(x);
        out.writeInt(y);
    }

    /**
     * Android calls this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<ShadowClientCursorPosition> CREATOR = new Creator<ShadowClientCursorPosition>() {
        @Override
        public ShadowClientCursorPosition createFromParcel(Parcel source) {
            return new ShadowClientCursorPosition(source);
        }

        @Override
        public ShadowClientCursorPosition[] newArray(int size) {
            return new ShadowClientCursorPosition[size];
        }
    };

    public ShadowClientCursorPosition(Parcel in) {
        // Casting back to short restores the value exactly, because it was written from a short;
        // for example, 7 is written as int 7 and read back as short 7.
        this.windowId = (short) in.readInt();
        this.x = in.readInt();
        this.y = in.readInt();
    }
}
