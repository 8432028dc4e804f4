/*
 * Stand-in for the OpenTelemetry collector that OpenTelemetryTree exports the app's log records to
 * (OTLP over HTTP: otlp.eu01.nr-data.net, port 4318, /v1/logs), for tests: keeps the body of each
 * export, unzipped. It is the OTLP protobuf message, in which each record's text stands as written.
 */
package standin.server

import okhttp3.mockwebserver.MockResponse
import java.util.zip.GZIPInputStream

object LogCollectorStandIn {

    /** Every export's body received, oldest first. */
    val received = mutableListOf<ByteArray>()

    fun start() {
        StandInServer.register(StandInService { request ->
            if (request.method != "POST" || request.path != "/v1/logs") return@StandInService MockResponse().setResponseCode(404)
            val body = request.body.readByteArray()
            synchronized(received) {
                received += if (request.getHeader("Content-Encoding") == "gzip") GZIPInputStream(body.inputStream()).readBytes() else body
            }
            // An empty ExportLogsServiceResponse: every record accepted.
            MockResponse().setHeader("Content-Type", "application/x-protobuf")
        }, "otlp.eu01.nr-data.net")
        StandInServer.start(4318)
    }
}
