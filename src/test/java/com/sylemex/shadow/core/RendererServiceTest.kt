/*
 * Runs a whole client session through RendererService. A subscribed callback turns channel, video
 * and stop events into short strings in heard. The test creates a client from the dummy config and
 * sends four kinds of input, then compares the calls that NativeClientStandIn recorded. Finally it
 * stops the client. The main looper is idled after starting and after stopping, so queued
 * callbacks run before heard is read.
 */
package com.sylemex.shadow.core

import android.os.Looper
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.nativeclient.NativeClientStandIn

@RunWith(RobolectricTestRunner::class)
class RendererServiceTest {

    private val heard = mutableListOf<String>()

    /**
     * SimpleShadowCallback lets the test override only the three events it records.
     */
    private val subscriber = object : SimpleShadowCallback() {
        override fun onChannelStatus(channel: String, status: String, reason: String) {
            heard += "$channel $status"
        }
        override fun onVideoAvailable(windowId: Short, videoAvailable: Boolean) {
            heard += "video $windowId $videoAvailable"
        }
        override fun onClientStopped(component: ShadowClientComponent, errorCode: Int) {
            heard += "stopped $component $errorCode"
        }
    }

    @Test
    fun aSessionReportsItsChannelsCarriesInputAndStops() {
        val service = RendererService()
        service.subscribe(subscriber)

        service.createClient(ClientConfigProvider.DUMMY)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(service.isClientRunning)
        // Channel events read as channel then status. Window 0 reports video available.
        assertTrue(heard.containsAll(listOf("video started", "video connected", "input connected", "video 0 true")))
        // Only the video channel's order is checked: started before connected.
        assertTrue(heard.indexOf("video started") < heard.indexOf("video connected"))

        service.sendMouseMotion(0, ShadowClientMouseMode.ABSOLUTE, 10, 20)
        service.sendScanCode(30, true)
        service.sendGamepadButton(0, ShadowClientGamepadButton.values().first(), false)
        // Plugging a pad returns its index, 0 for the first one. The call is recorded with UNKNOWN
        // and XBOX_360 as its other two values.
        val pad = service.sendVirtualGameControllerPlug("pad")
        assertEquals(
            listOf(
                "sendMouseMotion(0,ABSOLUTE,10,20)",
                "sendScanCode(30,true)",
                "sendGamepadButton(0,${ShadowClientGamepadButton.values().first()},false)",
                "sendGamepadPlug(pad,UNKNOWN,XBOX_360)"
            ),
            NativeClientStandIn.sent
        )
        assertEquals(0.toByte(), pad)

        service.stopClient()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(heard.contains("video stopped"))
        // The stop event comes last and names the renderer component with error code 0.
        assertEquals("stopped RENDERER 0", heard.last())
    }
}
