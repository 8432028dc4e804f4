/*
 * Base for client settings sources: subclasses supply the protected values, and config gathers
 * them into a ClientConfig. Pinch-to-zoom is left out of ClientConfig and is exposed only through
 * isPinchToZoomEnabled.
 */
package com.sylemex.shadow.client.config.base

import com.sylemex.shadow.client.ClientConfig
import com.sylemex.shadow.client.ShadowChannel
import com.sylemex.shadow.client.ShadowClientVideoCodec
import com.sylemex.shadow.client.TransportLayerConfig

abstract class ClientConfigProvider {

  fun isPinchToZoomEnabled() = pinchToZoom

  /**
   * A new ClientConfig is built on every read, so getter-backed values such as bitrate reflect
   * their state at the time of the call.
   */
  val config: ClientConfig
    get() = ClientConfig(
      clientIp = clientIp,
      clientPort = clientPort,
      clientToken = clientToken,
      clientSecondaryToken = clientSecondaryToken,
      clientAgent = clientAgent,
      frameRate = frameRate,
      env = env,
      bitrate = bitrate,
      codec = codec,
      clientProtocolConfig = clientProtocolConfig,
      clientExcludedChannels = clientExcludedChannels,
      outputId = outputId
    )

  protected abstract val clientIp: String
  protected abstract val clientPort: Short
  protected abstract val clientToken: String
  protected abstract val clientSecondaryToken: String
  protected abstract val clientAgent: String
  protected abstract val frameRate: Float
  protected abstract val env: String
  protected abstract val bitrate: Int
  protected abstract val codec: ShadowClientVideoCodec
  protected abstract val pinchToZoom: Boolean
  protected abstract val clientProtocolConfig: TransportLayerConfig
  protected abstract val clientExcludedChannels: ArrayList<ShadowChannel>
  protected abstract val outputId: Byte

}
