/*
 * Holds an immutable screen setup: width and height as shorts, a rate, an x and y position and a
 * scaling factor. It can cross an Android Parcel. writeToParcel and the Parcel constructor handle
 * the six fields in one fixed order (int, int, float, int, int, float), and both must change
 * together.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowClientScreenConfiguration implements Parcelable {
    final short width;
    final short height;
    final float rate;
    final int posX;
    final int posY;
    final float scaling;
    /**
     * Stores each value as given; nothing checks that sizes are positive or that scaling is
     * nonzero.
     */
    public ShadowClientScreenConfiguration(
            short width,
            short height,
            float rate,
            int posX,
            int posY,
            float scaling) {
        this.width = width;
        this.height = height;
        this.rate = rate;
        this.posX = posX;
        this.posY = posY;
        this.scaling = scaling;
    }

    public short getHeight() {
        return height;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public float getRate() {
        return rate;
    }

    public float getScaling() {
        return scaling;
    }

    public short getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "ShadowClientScreenConfiguration{" +
                "width=" + width +
                "," + "height=" + height +
                "," + "rate=" + rate +
                "," + "posX=" + posX +
                "," + "posY=" + posY +
                "," + "scaling=" + scaling +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Width and height are widened from short to int, because they are written with writeInt.
        out.writeInt(width);
        out.writeInt(height);
        out.writeFloat(rate);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeFloat(scaling);
    }

    /**
     * Android calls this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<ShadowClientScreenConfiguration> CREATOR = new Creator<ShadowClientScreenConfiguration>() {
        @Override
        public ShadowClientScreenConfiguration createFromParcel(Parcel source) {
            return new ShadowClientScreenConfiguration(source);
        }

        @Override
        public ShadowClientScreenConfiguration[] newArray(int size) {
            return new ShadowClientScreenConfiguration[size];
        }
    };

    public ShadowClientScreenConfiguration(Parcel in) {
        // Each read must match the type written at that position; for example, width 2560 is
        // written as int 2560 and the cast returns short 2560 again.
        this.width = (short) in.readInt();
        this.height = (short) in.readInt();
        this.rate = in.readFloat();
        // Positions are plain ints, so negative values round-trip unchanged.
        this.posX = in.readInt();
        this.posY = in.readInt();
        this.scaling = in.readFloat();
    }
}
