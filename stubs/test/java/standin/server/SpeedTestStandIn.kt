/*
 * Stand-in for the speed test server of a GAP datacenter (speedtest.eu.cloud.example, the
 * speedtestUrl DirectoryStandIn hands out), for tests: a GET of /download answers as many bytes
 * as its size parameter asks (a megabyte without one), at the 25 Mbps of a home line rather than
 * at this machine's loopback speed; anything else gets 404. The speed test library names the whole
 * URL in its request line (absolute form), which HTTP servers accept.
 */
package standin.server

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.util.concurrent.TimeUnit

object SpeedTestStandIn {

    const val URL = "https://speedtest.eu.cloud.example/download"
    const val DEFAULT_SIZE = 1_000_000L
    private const val LINE_BYTES_PER_10_MS = 25_000_000L / 8 / 100

    fun start() {
        StandInServer.register(StandInService { request ->
            val url = request.requestLine.split(' ').getOrNull(1)?.toHttpUrlOrNull() ?: request.requestUrl
            val size = url?.queryParameter("size")?.toLongOrNull() ?: DEFAULT_SIZE
            if (request.method != "GET" || url?.encodedPath != "/download") {
                MockResponse().setResponseCode(404)
            } else {
                MockResponse().setBody(Buffer().write(ByteArray(size.toInt()) { it.toByte() }))
                    .throttleBody(LINE_BYTES_PER_10_MS, 10, TimeUnit.MILLISECONDS)
            }
        }, "speedtest.eu.cloud.example")
        StandInServer.start()
    }
}
