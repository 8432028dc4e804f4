/*
 * Holds one streaming session's settings as final fields: endpoint, credentials, video, audio,
 * renderer and feature flags. The class carries these settings through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with the
 * same types, because a Parcel carries no field names. Enums travel as ordinals, shorts as ints
 * and booleans as single bytes. The long constructor takes every field in that same order, and
 * toString prints all of them.
 */
package com.sylemex.shadow.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClientConfig implements Parcelable {
    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel, so it must
     * stay public, static and keep this name.
     */
    public static final Creator<ClientConfig> CREATOR = new Creator<ClientConfig>() {
        public ClientConfig createFromParcel(Parcel parcel) {
            return new ClientConfig(parcel);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public ClientConfig[] newArray(int size) {
            return new ClientConfig[size];
        }
    };
    final String agent;
    final String appBundleIdentifier;
    final ShadowClientAudioCodec audioOutCodec;
    final ShadowClientAudioPlayerMode audioPlayerMode;
    final boolean automaticRendererStart;
    final int bitrate;
    final boolean clipboardSync;
    final ShadowClientVideoCodec codec;
    final ShadowClientDecoderType decoderType;
    final ShadowClientDeviceConfiguration deviceConfiguration;
    final boolean disableInitialMicrophone;
    final boolean disableInitialResolution;
    final boolean displaySafeMode;
    final boolean enableDynamicBitrate;
    final boolean enableMultiScreen;
    final String env;
    final String ip;
    final float maxFramerate;
    final ShadowClientPainterType painterType;
    /**
     * Held as a short, so a port above 32767 is stored as a negative number; for example 50000 is
     * held as -15536.
     */
    final short port;
    final ShadowClientRendererType rendererType;
    final String role;
    final String sessionId;
    final boolean skipNvidia;
    final ShadowClientStreamingProfile streamingProfile;
    final String token;
    final String userUuid;
    final ShadowClientVideoChroma videoChroma;
    final short videoHeight;
    final float videoRate;
    final short videoWidth;
    final String vrSystem;
    final boolean withOtlp;

    /**
     * Zero tells Android the parcelled contents include no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Stores every argument unchecked. Each enum argument must be non-null, because writeToParcel
     * calls ordinal() on it.
     */
    public ClientConfig(String ip, short port, String token, String agent, String role, String userUuid, float maxFramerate, String env, int bitrate, ShadowClientVideoCodec codec, String sessionId, short videoWidth, short videoHeight, float videoRate, boolean skipNvidia, boolean disableInitialResolution, String appBundleIdentifier, ShadowClientDeviceConfiguration deviceConfiguration, String vrSystem, boolean automaticRendererStart, ShadowClientRendererType rendererType, ShadowClientDecoderType decoderType, ShadowClientPainterType painterType, ShadowClientAudioPlayerMode audioPlayerMode, boolean disableInitialMicrophone, boolean enableDynamicBitrate, ShadowClientStreamingProfile streamingProfile, ShadowClientAudioCodec audioOutCodec, ShadowClientVideoChroma videoChroma, boolean enableMultiScreen, boolean displaySafeMode, boolean clipboardSync, boolean withOtlp) {
        this.ip = ip;
        this.port = port;
        this.token = token;
        this.agent = agent;
        this.role = role;
        this.userUuid = userUuid;
        this.maxFramerate = maxFramerate;
        this.env = env;
        this.bitrate = bitrate;
        this.codec = codec;
        this.sessionId = sessionId;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoRate = videoRate;
        this.skipNvidia = skipNvidia;
        this.disableInitialResolution = disableInitialResolution;
        this.appBundleIdentifier = appBundleIdentifier;
        this.deviceConfiguration = deviceConfiguration;
        this.vrSystem = vrSystem;
        this.automaticRendererStart = automaticRendererStart;
        this.rendererType = rendererType;
        this.decoderType = decoderType;
        this.painterType = painterType;
        this.audioPlayerMode = audioPlayerMode;
        this.disableInitialMicrophone = disableInitialMicrophone;
        this.enableDynamicBitrate = enableDynamicBitrate;
        this.streamingProfile = streamingProfile;
        this.audioOutCodec = audioOutCodec;
        this.videoChroma = videoChroma;
        this.enableMultiScreen = enableMultiScreen;
        this.displaySafeMode = displaySafeMode;
        this.clipboardSync = clipboardSync;
        this.withOtlp = withOtlp;
    }

    public String getAgent() {
        return this.agent;
    }

    public String getAppBundleIdentifier() {
        return this.appBundleIdentifier;
    }

    public ShadowClientAudioCodec getAudioOutCodec() {
        return this.audioOutCodec;
    }

    public ShadowClientAudioPlayerMode getAudioPlayerMode() {
        return this.audioPlayerMode;
    }

    public boolean getAutomaticRendererStart() {
        return this.automaticRendererStart;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public boolean getClipboardSync() {
        return this.clipboardSync;
    }

    public ShadowClientVideoCodec getCodec() {
        return this.codec;
    }

    public ShadowClientDecoderType getDecoderType() {
        return this.decoderType;
    }

    public ShadowClientDeviceConfiguration getDeviceConfiguration() {
        return this.deviceConfiguration;
    }

    public boolean getDisableInitialMicrophone() {
        return this.disableInitialMicrophone;
    }

    public boolean getDisableInitialResolution() {
        return this.disableInitialResolution;
    }

    public boolean getDisplaySafeMode() {
        return this.displaySafeMode;
    }

    public boolean getEnableDynamicBitrate() {
        return this.enableDynamicBitrate;
    }

    public boolean getEnableMultiScreen() {
        return this.enableMultiScreen;
    }

    public String getEnv() {
        return this.env;
    }

    public String getIp() {
        return this.ip;
    }

    public float getMaxFramerate() {
        return this.maxFramerate;
    }

    public ShadowClientPainterType getPainterType() {
        return this.painterType;
    }

    public short getPort() {
        return this.port;
    }

    public ShadowClientRendererType getRendererType() {
        return this.rendererType;
    }

    public String getRole() {
        return this.role;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean getSkipNvidia() {
        return this.skipNvidia;
    }

    public ShadowClientStreamingProfile getStreamingProfile() {
        return this.streamingProfile;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserUuid() {
        return this.userUuid;
    }

    public ShadowClientVideoChroma getVideoChroma() {
        return this.videoChroma;
    }

    public short getVideoHeight() {
        return this.videoHeight;
    }

    public float getVideoRate() {
        return this.videoRate;
    }

    public short getVideoWidth() {
        return this.videoWidth;
    }

    public String getVrSystem() {
        return this.vrSystem;
    }

    public boolean getWithOtlp() {
        return this.withOtlp;
    }

    /**
     * Prints every field in constructor order, the token included.
     */
    public String toString() {
        return "ClientConfig{ip=" + this.ip + ",port=" + this.port + ",token=" + this.token + ",agent=" + this.agent + ",role=" + this.role + ",userUuid=" + this.userUuid + ",maxFramerate=" + this.maxFramerate + ",env=" + this.env + ",bitrate=" + this.bitrate + ",codec=" + this.codec + ",sessionId=" + this.sessionId + ",videoWidth=" + this.videoWidth + ",videoHeight=" + this.videoHeight + ",videoRate=" + this.videoRate + ",skipNvidia=" + this.skipNvidia + ",disableInitialResolution=" + this.disableInitialResolution + ",appBundleIdentifier=" + this.appBundleIdentifier + ",deviceConfiguration=" + this.deviceConfiguration + ",vrSystem=" + this.vrSystem + ",automaticRendererStart=" + this.automaticRendererStart + ",rendererType=" + this.rendererType + ",decoderType=" + this.decoderType + ",painterType=" + this.painterType + ",audioPlayerMode=" + this.audioPlayerMode + ",disableInitialMicrophone=" + this.disableInitialMicrophone + ",enableDynamicBitrate=" + this.enableDynamicBitrate + ",streamingProfile=" + this.streamingProfile + ",audioOutCodec=" + this.audioOutCodec + ",videoChroma=" + this.videoChroma + ",enableMultiScreen=" + this.enableMultiScreen + ",displaySafeMode=" + this.displaySafeMode + ",clipboardSync=" + this.clipboardSync + ",withOtlp=" + this.withOtlp + "}";
    }

    /**
     * The write order here is the wire format; adding, removing or moving a line requires the same
     * change in the Parcel constructor. The flags argument is not used.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.ip);
        // A short is widened to an int here, and the reader casts it back, so all 16 bits survive
        // the round trip.
        parcel.writeInt(this.port);
        parcel.writeString(this.token);
        parcel.writeString(this.agent);
        parcel.writeString(this.role);
        parcel.writeString(this.userUuid);
        parcel.writeFloat(this.maxFramerate);
        parcel.writeString(this.env);
        parcel.writeInt(this.bitrate);
        // Written as an ordinal, so reordering or inserting constants in the enum changes what
        // stored parcels decode to; a null codec throws NullPointerException.
        parcel.writeInt(this.codec.ordinal());
        parcel.writeString(this.sessionId);
        parcel.writeInt(this.videoWidth);
        parcel.writeInt(this.videoHeight);
        parcel.writeFloat(this.videoRate);
        // Booleans are written as 1 or 0, and the reader treats any nonzero byte as true.
        parcel.writeByte(this.skipNvidia ? (byte) 1 : 0);
        parcel.writeByte(this.disableInitialResolution ? (byte) 1 : 0);
        parcel.writeString(this.appBundleIdentifier);
        parcel.writeInt(this.deviceConfiguration.ordinal());
        parcel.writeString(this.vrSystem);
        parcel.writeByte(this.automaticRendererStart ? (byte) 1 : 0);
        parcel.writeInt(this.rendererType.ordinal());
        parcel.writeInt(this.decoderType.ordinal());
        parcel.writeInt(this.painterType.ordinal());
        parcel.writeInt(this.audioPlayerMode.ordinal());
        parcel.writeByte(this.disableInitialMicrophone ? (byte) 1 : 0);
        parcel.writeByte(this.enableDynamicBitrate ? (byte) 1 : 0);
        parcel.writeInt(this.streamingProfile.ordinal());
        parcel.writeInt(this.audioOutCodec.ordinal());
        parcel.writeInt(this.videoChroma.ordinal());
        parcel.writeByte(this.enableMultiScreen ? (byte) 1 : 0);
        parcel.writeByte(this.displaySafeMode ? (byte) 1 : 0);
        parcel.writeByte(this.clipboardSync ? (byte) 1 : 0);
        parcel.writeByte(this.withOtlp ? (byte) 1 : 0);
    }

    /**
     * Reads fields in exactly the writeToParcel sequence; one mismatch shifts every later read
     * onto the wrong bytes.
     */
    public ClientConfig(Parcel parcel) {
        this.ip = parcel.readString();
        // The cast keeps the low 16 bits of the int, restoring the original short value.
        this.port = (short) parcel.readInt();
        this.token = parcel.readString();
        this.agent = parcel.readString();
        this.role = parcel.readString();
        this.userUuid = parcel.readString();
        this.maxFramerate = parcel.readFloat();
        this.env = parcel.readString();
        this.bitrate = parcel.readInt();
        // values()[n] throws ArrayIndexOutOfBoundsException when the stored ordinal is outside the
        // enum's current constants.
        this.codec = ShadowClientVideoCodec.values()[parcel.readInt()];
        this.sessionId = parcel.readString();
        this.videoWidth = (short) parcel.readInt();
        this.videoHeight = (short) parcel.readInt();
        this.videoRate = parcel.readFloat();
        this.skipNvidia = parcel.readByte() != 0;
        this.disableInitialResolution = parcel.readByte() != 0;
        this.appBundleIdentifier = parcel.readString();
        this.deviceConfiguration = ShadowClientDeviceConfiguration.values()[parcel.readInt()];
        this.vrSystem = parcel.readString();
        this.automaticRendererStart = parcel.readByte() != 0;
        this.rendererType = ShadowClientRendererType.values()[parcel.readInt()];
        this.decoderType = ShadowClientDecoderType.values()[parcel.readInt()];
        this.painterType = ShadowClientPainterType.values()[parcel.readInt()];
        this.audioPlayerMode = ShadowClientAudioPlayerMode.values()[parcel.readInt()];
        boolean enabled = true;
        this.disableInitialMicrophone = parcel.readByte() != 0;
        this.enableDynamicBitrate = parcel.readByte() != 0;
        this.streamingProfile = ShadowClientStreamingProfile.values()[parcel.readInt()];
        this.audioOutCodec = ShadowClientAudioCodec.values()[parcel.readInt()];
        this.videoChroma = ShadowClientVideoChroma.values()[parcel.readInt()];
        this.enableMultiScreen = parcel.readByte() != 0;
        this.displaySafeMode = parcel.readByte() != 0;
        this.clipboardSync = parcel.readByte() != 0;
        // Because enabled is true, this yields true for any nonzero byte, the same rule as the
        // other flags.
        this.withOtlp = parcel.readByte() == 0 ? false : enabled;
    }
}
