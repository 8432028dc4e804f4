/*
 * Holds an immutable width, height and frame rate that can cross an Android Parcel. The two shorts
 * are written as ints and the float as a float, and the Parcel constructor reads them back in the
 * same order.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowClientResolution implements Parcelable {
    final short width;
    final short height;
    final float fps;
    public ShadowClientResolution(
            short width,
            short height,
            float fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public float getFps() {
        return fps;
    }

    public short getHeight() {
        return height;
    }

    public short getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "ShadowClientResolution{" +
                "width=" + width +
                "," + "height=" + height +
                "," + "fps=" + fps +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel has no short writer here, so each dimension is widened to int.
        out.writeInt(width);
        out.writeInt(height);
        out.writeFloat(fps);
    }

    /**
     * Android calls this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<ShadowClientResolution> CREATOR = new Creator<ShadowClientResolution>() {
        @Override
        public ShadowClientResolution createFromParcel(Parcel source) {
            return new ShadowClientResolution(source);
        }

        @Override
        public ShadowClientResolution[] newArray(int size) {
            return new ShadowClientResolution[size];
        }
    };

    public ShadowClientResolution(Parcel in) {
        // The cast back to short is exact for values written from a short; for example, width 1920
        // is written as int 1920 and read back as 1920, since short holds up to 32767.
        this.width = (short) in.readInt();
        this.height = (short) in.readInt();
        this.fps = in.readFloat();
    }
}
