/*
 * Abstract receiver of client events. An instance given to ShadowClient.setCallback is passed
 * straight to the native layer, and a subclass must handle every notification kind declared here:
 * cursor, gamepad, video, channel status, app, game and updater events.
 */
package com.sylemex.shadow.client;

/** Callback interface for asynchronous callbacks from client component. */
public abstract class ShadowCallback
{
    /**
     * displayId is a signed byte, so it carries values from -128 to 127.
     */
    public abstract void onCursorPosition(int x, int y, byte displayId);

    public abstract void onExecuteApp(boolean executable);

    public abstract void onGameStart(boolean atLeastOneSuccess);

    public abstract void onGameStop(boolean atLeastOneSuccess);

    public abstract void onGamepadStateChange(byte gamepadId, boolean isGamepadActive, String trackingId);

    public abstract void onNewCursor(boolean isCursorHidden,
                                     byte[] cursorPixelData,
                                     int dimensionX,
                                     int dimensionY,
                                     int hotSpotX,
                                     int hotSpotY,
                                     int imageHashId);

    /**
     * Reports the new stream size, frame rate and the codec in use.
     */
    public abstract void onResolutionChanged(int videoDimensionX,
                                             int videoDimensionY,
                                             float videoFPS,
                                             ShadowClientVideoCodec codec);

    /**
     * Each status names one ShadowChannel, its ShadowChannelStatus and an int reason.
     */
    public abstract void onStatus(ShadowStatus status);

    public abstract void onUpdateAvailable(boolean consent);

    public abstract void onUpdateDiskFull(int installerUncompressedSizeMb);

    public abstract void onUpdateError(int retry);

    public abstract void onUpdateStatus(ShadowClientInstallerStatus installerStatus,
                                        String installerVersion,
                                        String installerPath,
                                        int exitCode,
                                        int downloadPercentage,
                                        int installerManifestVersion,
                                        int installerMinimumManifestVersion);
}
