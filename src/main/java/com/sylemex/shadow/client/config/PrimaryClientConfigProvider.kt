/*
 * Supplies primary-client settings: address, port and token come from the constructor, while the
 * bitrate, codec and pinch-to-zoom getters reread SharedPrefHelper on each access, so each new
 * config reflects current preferences. Frame rate, env, all-UDP transport and the excluded
 * channels are fixed.
 */
package com.sylemex.shadow.client.config

import android.content.Context
import com.sylemex.shadow.common.utils.DeviceHelper
import com.sylemex.shadow.common.utils.DeviceInfo
import com.sylemex.shadow.common.utils.helper.SharedPrefHelper
import com.sylemex.shadow.client.ShadowChannel
import com.sylemex.shadow.client.ShadowClientVideoCodec
import com.sylemex.shadow.client.TransportLayerConfig
import com.sylemex.shadow.client.TransportProtocol
import com.sylemex.shadow.client.config.base.ClientConfigProvider
import com.sylemex.shadowcloudgaming.R
import j.a.b.KoinComponent

class PrimaryClientConfigProvider(
  private val context: Context,
  override val clientIp: String,
  override val clientPort: Short,
  override val clientToken: String
) : ClientConfigProvider(), KoinComponent {

  override val outputId: Byte = 0
  private val koinScope = getKoin().b()

  /**
   * Resolved on first read, so the constructor does not touch preferences.
   */
  val preferences :SharedPrefHelper by lazy {
    koinScope.a(SharedPrefHelper::class, null, null)
  }
  override val clientSecondaryToken: String = ""

  /**
   * Built once at construction, as name and details joined by a pipe.
   */
  override val clientAgent: String = DeviceInfo.getAgentName() + "|" + DeviceInfo.getAgentDetails()

  override val bitrate: Int
    get() = getBitrateFromPreferences()

  override val frameRate: Float = 60f

  override val env: String = "prod"

  override val codec: ShadowClientVideoCodec
    get() = getCodecFromPreferences()

  /**
   * True only when the stored flag is on and the device is not marked unsupported.
   */
  override val pinchToZoom: Boolean
    get() = getPinchToZoomFromPreferences() && !DeviceHelper.isPinchToZoomUnsupported(context)

  override val clientProtocolConfig = TransportProtocol.UDP.let {
    TransportLayerConfig(it, it, it, it, it)
  }

  override val clientExcludedChannels = arrayListOf(
      ShadowChannel.AUDIO_IN_CHAN,
      ShadowChannel.CLIPBOARD_CHAN
  )

  private fun getBitrateFromPreferences(): Int {
    val prefKey = context.getString(R.string.pref_key_ocapture_quality)
    // Quality is stored as a string, so "8000" yields 8000; a missing key gives 0, and non-numeric
    // text makes toInt throw NumberFormatException.
    return preferences.getString(prefKey, "0").toInt()
  }

  private fun getCodecFromPreferences(): ShadowClientVideoCodec {
    val prefKey = context.getString(R.string.pref_key_ocapture_hevc)
    // Falls back to H264 when the HEVC flag is unset.
    return if (preferences.getBoolean(prefKey, false)) {
      ShadowClientVideoCodec.H265
    } else {
      ShadowClientVideoCodec.H264
    }
  }

  private fun getPinchToZoomFromPreferences(): Boolean {
    val prefKey = context.getString(R.string.pref_key_rendering_pinch_to_zoom)
    return preferences.getBoolean(prefKey, false)
  }


}
