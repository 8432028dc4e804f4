/*
 * Declares every event that a concrete subclass must handle: startup, channel status, client
 * errors and stops, display and video changes, audio and codec changes, gamepad feedback, update
 * progress, and results of settings sent out. Every method is abstract, so a subclass implements
 * all of them even when it ignores some.
 */
package com.sylemex.shadow.core;

import java.util.ArrayList;

public abstract class ShadowCallback {
    public abstract void onAppInitialized();

    public abstract void onAudioOutCodecChanged(ShadowClientAudioCodec codec);

    /**
     * Channel and status arrive as strings, not as the ShadowChannel or ShadowChannelStatus enums.
     */
    public abstract void onChannelStatus(String channel, String status, String info);

    public abstract void onClientError(ShadowClientComponent component, int code);

    public abstract void onClientStopped(ShadowClientComponent component, int code);

    public abstract void onConnectingToShadow(short displayId);

    /**
     * Display-scoped events carry a short displayId, so a handler serving several screens can tell
     * them apart.
     */
    public abstract void onCurrentDisplayResolutionChanged(short displayId, short width, short height, float frameRate, float scale);

    public abstract void onDebugInfo(ShadowClientDebugInfo debugInfo);

    public abstract void onDynamicBitrateStateChanged(boolean enabled);

    /**
     * Haptic intensities arrive as longs per motor and trigger, while onGamepadVibration below
     * uses byte motor levels.
     */
    public abstract void onGamepadHaptic(byte gamepadId, long lowFrequency, long highFrequency, long leftTrigger, long rightTrigger);

    public abstract void onGamepadManagerStarted();

    public abstract void onGamepadStateChange(byte gamepadId, boolean connected, String name, ShadowClientControllerPower power, ShadowClientControllerType type);

    public abstract void onGamepadToMouseChanged(boolean enabled);

    public abstract void onGamepadToMouseSpeedUpdate(short speed);

    public abstract void onGamepadVibration(byte gamepadId, byte leftMotor, byte rightMotor);

    public abstract void onPingUpdated(ShadowClientPingInfo pingInfo);

    public abstract void onRemoteClientRequested(boolean requested);

    /**
     * Each onSend callback carries only a success flag, with no value, so the receiver must
     * remember which value it requested.
     */
    public abstract void onSendAudioOutCodec(boolean success);

    public abstract void onSendResolution(short displayId, boolean success);

    public abstract void onSendStreamingProfile(boolean success);

    public abstract void onSendToggleDynamicBitrate(boolean success);

    public abstract void onSendVideoCodec(boolean success);

    public abstract void onStreamingProfileChanged(ShadowClientStreamingProfile profile);

    public abstract void onStreamingReachable();

    public abstract void onToggleOverlay();

    public abstract void onUpdateAtNextBoot();

    public abstract void onUpdateAvailable(String currentVersion, String availableVersion);

    public abstract void onUpdateDiskFull(int size);

    public abstract void onUpdateEmergency();

    public abstract void onUpdateIsUpToDateError();

    /**
     * Progress, downloaded, total and remaining are plain ints with no unit in the signature.
     */
    public abstract void onUpdateStatus(ShadowClientInstallerStatus status, String version, String message, int progress, int downloaded, int total, int remaining);

    public abstract void onVideoAvailable(short displayId, boolean available);

    public abstract void onVideoCodecUpdated(ShadowClientVideoCodec codec);

    public abstract void onVideoConfigurationNotSupported(short displayId, String reason, ShadowClientVideoCodec codec, int width, int height);

    public abstract void onVideoFallbackSoftware();

    /**
     * The matrix arrives as a list of boxed Floats, not a float array.
     */
    public abstract void onVideoMatrixChanged(short displayId, ArrayList<Float> matrix);

    public abstract void onVideoResolutionFallback(short displayId, String reason, int requestedWidth, int requestedHeight, int width, int height);

    public abstract void onVmUpToDate();

    public abstract void onVrNotification(ShadowClientControlNotificationVr notification);

    public abstract void onWaitingForVideo(short displayId);

    public abstract void onWaitingStreamerTimeout();
}
