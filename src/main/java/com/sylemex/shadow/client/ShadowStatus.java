/*
 * A value describing one channel's state change, with a reason code, that can cross an Android
 * Parcel. Both enums are written as ordinals and the int reason follows; the Parcel constructor
 * reads them back in the same order.
 */
package com.sylemex.shadow.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Struct used to describe status.
 */
public final class ShadowStatus implements Parcelable
{
    /**
     * Stores the arguments without checks; a null channel or status throws NullPointerException
     * only when writeToParcel calls ordinal().
     */
    public ShadowStatus(
        ShadowChannel channel,
        ShadowChannelStatus status,
        int reason)
    {
        this.mChannel = channel;
        this.mStatus = status;
        this.mReason = reason;
    }

    public ShadowChannel getChannel()
    {
        return mChannel;
    }

    public int getReason()
    {
        return mReason;
    }

    public ShadowChannelStatus getStatus()
    {
        return mStatus;
    }

    final ShadowChannel mChannel;

    final ShadowChannelStatus mStatus;

    final int mReason;

    @Override
    public String toString() {
        return "ShadowStatus{" +
                "mChannel=" + mChannel +
                ",mStatus=" + mStatus +
                ",mReason=" + mReason +
                "}";
    }

    /** Method needed for parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mChannel.ordinal());
        parcel.writeInt(mStatus.ordinal());
        parcel.writeInt(mReason);
    }

    public static final Parcelable.Creator<ShadowStatus> CREATOR = new Parcelable.Creator<ShadowStatus>() {
        public ShadowStatus createFromParcel(Parcel to) {
            return new ShadowStatus(to);
        }
        public ShadowStatus[] newArray(int size) {
            return new ShadowStatus[size];
        }
    };

    public ShadowStatus(Parcel in)
    {
        // Ordinals index values(), so channel 2 decodes to VIDEO_CHAN. Reordering either enum
        // changes what a stored number decodes to, and an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        mChannel = ShadowChannel.values()[in.readInt()];
        mStatus = ShadowChannelStatus.values()[in.readInt()];
        mReason = in.readInt();
    }
}
