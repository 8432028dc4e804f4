/*
 * Checks three OkHttp interceptors against a local MockWebServer. send builds a fresh client with
 * one interceptor, queues an empty response, makes one call and returns the request the server
 * recorded. Each test reads headers or the path from that recorded request. The missing-host case
 * instead expects the call itself to throw. The server starts with each test instance and shuts
 * down after each test.
 */
package com.sylemex.shadow.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.modules.interceptors.AuthorizationHeaderInterceptor
import com.sylemex.shadow.core.modules.interceptors.DynamicHostInterceptor
import com.sylemex.shadow.core.modules.interceptors.GapHeaderInterceptor
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ModelUtils
import com.sylemex.shadow.core.utils.UuidManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    private fun send(interceptor: Interceptor, url: String = server.url("/path?q=1").toString()): RecordedRequest {
        // One response is queued per call, so the call gets an answer.
        server.enqueue(MockResponse())
        OkHttpClient.Builder().addInterceptor(interceptor).build()
            .newCall(Request.Builder().url(url).build()).execute().close()
        // The recorded request is the one that reached the server, after the interceptor changed
        // it.
        return server.takeRequest()
    }

    @Test
    fun authorizationHeaderIsAddedOnlyWhenTheProviderHasOne() {
        assertEquals("Bearer abc", send(AuthorizationHeaderInterceptor { "Bearer abc" }).getHeader("Authorization"))
        // An empty value is treated like null: no Authorization header is sent.
        assertNull(send(AuthorizationHeaderInterceptor { "" }).getHeader("Authorization"))
        assertNull(send(AuthorizationHeaderInterceptor { null }).getHeader("Authorization"))
    }

    @Test
    fun dynamicHostRedirectsTheRequestOrFailsWithoutHost() {
        val host = server.url("/").toString()
        // The URL is built on DUMMY_URL, and the interceptor swaps in the server's host while
        // keeping path and query. That is why the server records /vm/start?id=2.
        val recorded = send(DynamicHostInterceptor { host }, DynamicHostInterceptor.DUMMY_URL + "/vm/start?id=2")
        assertEquals("/vm/start?id=2", recorded.path)

        val noHost = OkHttpClient.Builder().addInterceptor(DynamicHostInterceptor { null }).build()
        try {
            // No response is queued, because the call is expected to fail with an IOException
            // carrying the interceptor's message.
            noHost.newCall(Request.Builder().url(host).build()).execute()
            throw AssertionError("a request without host went out")
        } catch (expected: IOException) {
            assertEquals("No host url provided by provider", expected.message)
        }
    }

    @Test
    fun gapHeadersNameTheDeviceAndTheApp() {
        // A fixed version lets the agent header be checked by its ending: versionName and
        // versionCode joined by #.
        val configuration = object : ApplicationConfiguration() {
            override val versionName = "4.2.0"
            override val versionCode = 420
        }
        val recorded = send(GapHeaderInterceptor(context, configuration))
        assertEquals(ModelUtils.modelString, recorded.getHeader("User-Agent"))
        assertEquals(ModelUtils.getShadowAgent(configuration), recorded.getHeader("X-Shadow-Agent"))
        assertEquals(true, recorded.getHeader("X-Shadow-Agent")!!.endsWith("4.2.0#420"))
        assertEquals(UuidManager.getUuid(context), recorded.getHeader("X-Shadow-Uuid"))
        // max-stale lets a stale cached answer be used for up to 10800 seconds, that is, three
        // hours.
        assertEquals("max-stale=10800", recorded.getHeader("Cache-Control"))
    }
}
