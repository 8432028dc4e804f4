/*
 * An immutable record of a channel, its status and an int reason, carried across process
 * boundaries as an Android Parcelable. The two enums are written as their ordinals and read back
 * by indexing values(), so writer and reader depend on both enums keeping the same constant order.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShadowStatus implements Parcelable {
    final ShadowChannel channel;
    final ShadowChannelStatus status;
    final int reason;

    public ShadowStatus(ShadowChannel channel, ShadowChannelStatus status, int reason) {
        this.channel = channel;
        this.status = status;
        this.reason = reason;
    }

    public ShadowChannel getChannel() {
        return channel;
    }

    public int getReason() {
        return reason;
    }

    public ShadowChannelStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ShadowStatus{" +
                "channel=" + channel +
                "," +
                "status=" + status +
                "," +
                "reason=" + reason +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ordinal() on a null channel or status, which the constructor accepts, throws
        // NullPointerException here.
        dest.writeInt(this.channel.ordinal());
        dest.writeInt(this.status.ordinal());
        dest.writeInt(this.reason);
    }

    public ShadowStatus(Parcel in) {
        // An ordinal of 2 selects the third constant; a value outside the range of values() throws
        // ArrayIndexOutOfBoundsException.
        this.channel = ShadowChannel.values()[in.readInt()];
        this.status = ShadowChannelStatus.values()[in.readInt()];
        this.reason = in.readInt();
    }

    public static final Parcelable.Creator<ShadowStatus> CREATOR = new Parcelable.Creator<ShadowStatus>() {
        @Override
        public ShadowStatus createFromParcel(Parcel source) {
            return new ShadowStatus(source);
        }

        @Override
        public ShadowStatus[] newArray(int size) {
            return new ShadowStatus[size];
        }
    };
}
