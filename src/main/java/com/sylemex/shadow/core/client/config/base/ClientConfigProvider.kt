/*
 * Builds a ClientConfig from values that a subclass supplies through abstract properties, and also
 * exposes a fixed DUMMY ClientConfig filled with empty or default values. getConfig reads each
 * property at call time and passes the values positionally to the ClientConfig constructor. Each
 * call builds a new ClientConfig, so changed property values in a subclass appear on the next
 * call. The only value not left to subclasses is skipNvidiaDrivers, which is fixed to true.
 */
package com.sylemex.shadow.core.client.config.base

import android.util.Size

import com.sylemex.shadow.core.ClientConfig
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.ShadowClientAudioPlayerMode
import com.sylemex.shadow.core.ShadowClientDecoderType
import com.sylemex.shadow.core.ShadowClientDeviceConfiguration
import com.sylemex.shadow.core.ShadowClientPainterType
import com.sylemex.shadow.core.ShadowClientRendererType
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientVideoChroma
import com.sylemex.shadow.core.ShadowClientVideoCodec

abstract class ClientConfigProvider {
    /**
     * The arguments are positional, so swapping two of the same type, such as two of the many
     * Boolean or String values, would still compile but would fill the wrong fields.
     */
    fun getConfig(): ClientConfig {
        return ClientConfig(
            clientIp,
            clientPort,
            clientToken,
            clientAgent,
            clientRole,
            userUuid,
            maxFrameRate,
            env,
            bitrate,
            codec,
            streamingSessionId,
            videoResolution.width.toShort(),
            videoResolution.height.toShort(),
            videoFrameRate,
            skipNvidiaDrivers,
            disableInitialResolution,
            appBundleIdentifier,
            configuration,
            vrSystem,
            automaticRendererStart,
            rendererType,
            decoderType,
            painterType,
            audioPlayerMode,
            disableInitialMicrophone,
            enableDynamicBitrate,
            streamingProfile,
            audioCodec,
            videoChroma,
            enableMultiScreen,
            displaySafeMode,
            enableClipboardSync,
            enableOpenTelemetry
        )
    }

    protected abstract val appBundleIdentifier: String
    protected abstract val audioCodec: ShadowClientAudioCodec
    protected abstract val audioPlayerMode: ShadowClientAudioPlayerMode
    protected abstract val automaticRendererStart: Boolean
    protected abstract val bitrate: Int
    protected abstract val clientAgent: String
    protected abstract val clientIp: String
    /**
     * A Short only holds -32768 to 32767, so a port such as 50000 can only appear as its wrapped
     * value, -15536.
     */
    protected abstract val clientPort: Short
    protected abstract val clientRole: String
    protected abstract val clientToken: String
    protected abstract val codec: ShadowClientVideoCodec
    protected abstract val configuration: ShadowClientDeviceConfiguration
    protected abstract val decoderType: ShadowClientDecoderType
    protected abstract val disableInitialMicrophone: Boolean
    protected abstract val disableInitialResolution: Boolean
    protected abstract val enableMultiScreen: Boolean
    protected abstract val enableDynamicBitrate: Boolean
    protected abstract val enableClipboardSync: Boolean
    protected abstract val enableOpenTelemetry: Boolean
    protected abstract val env: String
    protected abstract val maxFrameRate: Float
    protected abstract val painterType: ShadowClientPainterType
    protected abstract val rendererType: ShadowClientRendererType
    protected abstract val streamingProfile: ShadowClientStreamingProfile
    protected abstract val streamingSessionId: String
    protected abstract val userUuid: String
    protected abstract val videoChroma: ShadowClientVideoChroma
    protected abstract val videoFrameRate: Float
    protected abstract val vrSystem: String
    /**
     * getConfig narrows the width and height with toShort, so a dimension above 32767 wraps
     * around; for example, 40000 becomes -25536.
     */
    protected abstract val videoResolution: Size
    protected abstract val displaySafeMode: Boolean
    /**
     * Because this is private and fixed, subclasses cannot change it, and every config from
     * getConfig carries true in this position.
     */
    private val skipNvidiaDrivers = true

    companion object {
        /**
         * DUMMY is created once with the companion and shared by every reader. Its strings are
         * empty, its numbers are zero, and each typed option is that type's DEFAULT. The port,
         * video width and video height are Short.MIN_VALUE. Every Boolean is false except
         * disableInitialMicrophone, which is true, so its skipNvidiaDrivers value differs from the
         * one getConfig produces.
         */
        val DUMMY: ClientConfig = ClientConfig(
            "",
            Short.MIN_VALUE,
            "",
            "",
            "",
            "",
            0.0f,
            "",
            0,
            ShadowClientVideoCodec.DEFAULT,
            "",
            Short.MIN_VALUE,
            Short.MIN_VALUE,
            0.0f,
            false,
            false,
            "",
            ShadowClientDeviceConfiguration.DEFAULT,
            "",
            false,
            ShadowClientRendererType.DEFAULT,
            ShadowClientDecoderType.DEFAULT,
            ShadowClientPainterType.DEFAULT,
            ShadowClientAudioPlayerMode.DEFAULT,
            true,
            false,
            ShadowClientStreamingProfile.DEFAULT,
            ShadowClientAudioCodec.DEFAULT,
            ShadowClientVideoChroma.DEFAULT,
            false,
            false,
            false,
            false
        )
    }
}
