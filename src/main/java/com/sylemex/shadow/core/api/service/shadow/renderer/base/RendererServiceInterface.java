/*
 * Contract for the service that runs the streaming client and its remote screen. Two kinds of
 * listener register through the overloaded subscribe and unsubscribe methods, delegates and
 * callbacks, and unsubscribeAll drops them. The client is created from a ClientConfig, then
 * paused, resumed, stopped or removed. startRemoteControl and startRemoteScreen take the VmInfo to
 * work with.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer.base;

import com.sylemex.shadow.core.ClientConfig;
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback;
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowControlInterfaceDelegate;
import com.sylemex.shadow.core.models.VmInfo;

public interface RendererServiceInterface {

    void unsubscribe(SimpleShadowControlInterfaceDelegate simpleShadowControlInterfaceDelegate);

    void subscribe(SimpleShadowControlInterfaceDelegate simpleShadowControlInterfaceDelegate);

    void unsubscribe(SimpleShadowCallback simpleShadowCallback);

    void subscribe(SimpleShadowCallback simpleShadowCallback);

    void removeClient();

    void unsubscribeAll();

    void stopClient();

    boolean isDisplaySafeModeEnabled();

    void createClient(ClientConfig clientConfig);

    boolean isClientRunning();

    boolean isRemoteScreenRunning();

    void pauseClient();

    void resumeClient();

    /**
     * Returns a boxed Byte, which unlike byte may be null, so callers must check it before
     * unboxing.
     */
    Byte sendVirtualGameControllerPlug(String vid);

    void sendVirtualGameControllerUnplug(byte joystickDeviceId);

    void startRemoteControl(VmInfo vmInfo);

    void startRemoteScreen(VmInfo vmInfo);
}
