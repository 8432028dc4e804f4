/*
 * Writes ClientConfig, ShadowStatus and TransportLayerConfig into a Parcel and reads each back
 * through its CREATOR. The result is compared to the original by toString, so the check reaches as
 * far as each toString shows the fields.
 */
package com.sylemex.shadow.core

import android.os.Parcel
import android.os.Parcelable
import com.sylemex.shadow.client.TransportLayerConfig
import com.sylemex.shadow.client.TransportProtocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeApiParcelTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // Rewinds to the start of the data just written. Without this, createFromParcel would
            // begin reading at the end.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Recycled in finally, so the parcel goes back to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun valuesSurviveAParcelRoundTrip() {
        // Enum fields take the last constant, so a value other than the first is round-tripped.
        val config = ClientConfig(
            "10.0.0.1", 8080, "token", "agent", "role", "uuid", 60f, "prod", 25000,
            ShadowClientVideoCodec.values().last(), "session", 1920, 1080, 60f, true, false, "bundle",
            ShadowClientDeviceConfiguration.TV, "vr", true, ShadowClientRendererType.values().last(),
            ShadowClientDecoderType.values().last(), ShadowClientPainterType.values().last(),
            ShadowClientAudioPlayerMode.ANDROID_OBOE, false, true, ShadowClientStreamingProfile.RELIABILITY,
            ShadowClientAudioCodec.OPUS, ShadowClientVideoChroma.values().last(), true, false, true, true
        )
        assertEquals(config.toString(), roundTrip(config, ClientConfig.CREATOR).toString())

        val status = ShadowStatus(ShadowChannel.values().last(), ShadowChannelStatus.CONNECTED, 7)
        assertEquals(status.toString(), roundTrip(status, ShadowStatus.CREATOR).toString())

        // Alternating protocols, so two swapped fields would change the string.
        val transport = TransportLayerConfig(TransportProtocol.UDP, TransportProtocol.TCP, TransportProtocol.UDP, TransportProtocol.TCP, TransportProtocol.UDP)
        assertEquals(transport.toString(), roundTrip(transport, TransportLayerConfig.CREATOR).toString())
    }
}
