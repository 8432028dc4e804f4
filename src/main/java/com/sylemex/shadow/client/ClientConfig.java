/*
 * Holds the immutable connection settings a client is built from, and moves them through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, including the nested TransportLayerConfig, which is written inline between the codec and
 * the channel list. Enums travel as ordinals, so reordering ShadowClientVideoCodec changes what a
 * parcelled config decodes to.
 */
package com.sylemex.shadow.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * ClientConfig used for connection
 */
public final class ClientConfig implements Parcelable
{

    /**
     * Stores every argument as given, with no checks. The exclude list is kept by reference, so
     * later edits to the caller's list show through getExcludeChannels. A null codec or protocol
     * config only throws later, when writeToParcel dereferences it.
     */
    public ClientConfig(
        String ip,
        short port,
        String token,
        String secondaryToken,
        String agent,
        float maxFramerate,
        String env,
        int bitrate,
        ShadowClientVideoCodec codec,
        TransportLayerConfig protocolConfig,
        ArrayList<ShadowChannel> excludeChannels,
        byte outputId)
    {
        this.mIp = ip;
        this.mPort = port;
        this.mToken = token;
        this.mSecondaryToken = secondaryToken;
        this.mAgent = agent;
        this.mMaxFramerate = maxFramerate;
        this.mEnv = env;
        this.mBitrate = bitrate;
        this.mCodec = codec;
        this.mProtocolConfig = protocolConfig;
        this.mExcludeChannels = excludeChannels;
        this.mOutputId = outputId;
    }

    public String getAgent()
    {
        return mAgent;
    }

    public int getBitrate()
    {
        return mBitrate;
    }

    public ShadowClientVideoCodec getCodec()
    {
        return mCodec;
    }

    public String getEnv()
    {
        return mEnv;
    }

    public ArrayList<ShadowChannel> getExcludeChannels()
    {
        return mExcludeChannels;
    }

    public String getIp()
    {
        return mIp;
    }

    public float getMaxFramerate()
    {
        return mMaxFramerate;
    }

    public byte getOutputId()
    {
        return mOutputId;
    }

    public short getPort()
    {
        return mPort;
    }

    public TransportLayerConfig getProtocolConfig()
    {
        return mProtocolConfig;
    }

    public String getSecondaryToken()
    {
        return mSecondaryToken;
    }

    public String getToken()
    {
        return mToken;
    }

    final String mIp;

    final short mPort;

    final String mToken;

    final String mSecondaryToken;

    final String mAgent;

    final float mMaxFramerate;

    final String mEnv;

    final int mBitrate;

    final ShadowClientVideoCodec mCodec;

    final TransportLayerConfig mProtocolConfig;

    final ArrayList<ShadowChannel> mExcludeChannels;

    final byte mOutputId;

    @Override
    public String toString() {
        return "ClientConfig{" +
                "mIp=" + mIp +
                ",mPort=" + mPort +
                ",mToken=" + mToken +
                ",mSecondaryToken=" + mSecondaryToken +
                ",mAgent=" + mAgent +
                ",mMaxFramerate=" + mMaxFramerate +
                ",mEnv=" + mEnv +
                ",mBitrate=" + mBitrate +
                ",mCodec=" + mCodec +
                ",mProtocolConfig=" + mProtocolConfig +
                ",mExcludeChannels=" + mExcludeChannels +
                ",mOutputId=" + mOutputId +
                "}";
    }

    /** Method needed for parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mIp);
        // The short port is widened to an int here and cast back to short on reading, so a value
        // such as -1 round-trips unchanged.
        parcel.writeInt(mPort);
        parcel.writeString(mToken);
        parcel.writeString(mSecondaryToken);
        parcel.writeString(mAgent);
        parcel.writeFloat(mMaxFramerate);
        parcel.writeString(mEnv);
        parcel.writeInt(mBitrate);
        // The codec is written as its enum ordinal, for example H265 as 1, and read back by
        // indexing values().
        parcel.writeInt(mCodec.ordinal());
        // The nested config appends its fields directly into this parcel, so it must be read back
        // at exactly this position.
        mProtocolConfig.writeToParcel(parcel, flags);
        parcel.writeList(mExcludeChannels);
        parcel.writeByte(mOutputId);
    }

    public static final Parcelable.Creator<ClientConfig> CREATOR = new Parcelable.Creator<ClientConfig>() {
        public ClientConfig createFromParcel(Parcel to) {
            return new ClientConfig(to);
        }
        public ClientConfig[] newArray(int size) {
            return new ClientConfig[size];
        }
    };

    public ClientConfig(Parcel in)
    {
        mIp = in.readString();
        mPort = (short)in.readInt();
        mToken = in.readString();
        mSecondaryToken = in.readString();
        mAgent = in.readString();
        mMaxFramerate = in.readFloat();
        mEnv = in.readString();
        mBitrate = in.readInt();
        // An ordinal outside the enum, such as 2 when only H264 and H265 are defined, throws
        // ArrayIndexOutOfBoundsException.
        mCodec = ShadowClientVideoCodec.values()[in.readInt()];
        mProtocolConfig = new TransportLayerConfig(in);

        mExcludeChannels = new ArrayList<ShadowChannel>();
        // The list is created first because readList appends into an existing list; the class
        // loader lets the parcel resolve the stored channel values.
        in.readList(mExcludeChannels, ClientConfig.class.getClassLoader());

        mOutputId = in.readByte();
    }
}
