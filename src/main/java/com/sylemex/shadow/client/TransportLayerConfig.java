/*
 * Records which transport protocol each of five streams uses (video, audio in, audio out, input
 * and cursor) and carries that choice across Android process boundaries as a Parcelable.
 * writeToParcel stores each protocol as its enum ordinal in a fixed order. CREATOR hands the
 * Parcel to the Parcel constructor, which reads the ints back in the same order and maps each one
 * through TransportProtocol.values().
 */
package com.sylemex.shadow.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransportLayerConfig implements Parcelable {
    final TransportProtocol mVideo;
    final TransportProtocol mAudioIn;
    final TransportProtocol mAudioOut;

    final TransportProtocol mInput;
    final TransportProtocol mCursor;

    public TransportLayerConfig(TransportProtocol video, TransportProtocol audioIn,
                                TransportProtocol audioOut, TransportProtocol input,
                                TransportProtocol cursor) {
        mVideo = video;
        mAudioIn = audioIn;
        mAudioOut = audioOut;
        mInput = input;
        mCursor = cursor;
    }

    public TransportProtocol getAudioIn() {
        return mAudioIn;
    }

    public TransportProtocol getAudioOut() {
        return mAudioOut;
    }

    public TransportProtocol getCursor() {
        return mCursor;
    }

    public TransportProtocol getInput() {
        return mInput;
    }

    public TransportProtocol getVideo() {
        return mVideo;
    }

    @Override
    public String toString() {
        return "TransportLayerConfig{" + "mVideo=" + mVideo + ",mAudioIn=" + mAudioIn
                + ",mAudioOut=" + mAudioOut + ",mInput=" + mInput + ",mCursor=" + mCursor + '}';
    }

    public static final Creator<TransportLayerConfig> CREATOR =
            new Creator<TransportLayerConfig>() {
                @Override
                public TransportLayerConfig createFromParcel(Parcel source) {
                    return new TransportLayerConfig(source);
                }

                @Override
                public TransportLayerConfig[] newArray(int size) {
                    return new TransportLayerConfig[size];
                }
            };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, or protocols land
        // on the wrong streams; a null field throws when ordinal() is called.
        dest.writeInt(this.mVideo.ordinal());
        dest.writeInt(this.mAudioIn.ordinal());
        dest.writeInt(this.mAudioOut.ordinal());
        dest.writeInt(this.mInput.ordinal());
        dest.writeInt(this.mCursor.ordinal());
    }

    public TransportLayerConfig(Parcel in) {
        // Each int indexes values(), so 0 gives TCP and 1 gives UDP; both sides must share the
        // same constant order.
        this.mVideo = TransportProtocol.values()[in.readInt()];
        this.mAudioIn = TransportProtocol.values()[in.readInt()];
        this.mAudioOut = TransportProtocol.values()[in.readInt()];
        this.mInput = TransportProtocol.values()[in.readInt()];
        this.mCursor = TransportProtocol.values()[in.readInt()];
    }
}
