/*
 * Stand-in for the log service that takes the app's metrics (log.eu.cloud.example, the URL GAP
 * hands out with a log token), for tests: keeps each metrics map posted with a token GAP issued.
 */
package standin.server

import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse

object LogStandIn {

    const val URL = "https://log.eu.cloud.example"

    /** Log tokens GAP issued, and the customer each names. */
    val tokens = mutableMapOf<String, String>()

    /** Every metrics map received, oldest first, with the customer whose token sent it. */
    val received = mutableListOf<Pair<String, Map<*, *>>>()

    fun start() {
        StandInServer.register(StandInService { request ->
            val customer = synchronized(tokens) { tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")] }
            when {
                request.method != "POST" || request.path != "/log" -> MockResponse().setResponseCode(404)
                customer == null -> MockResponse().setResponseCode(401)
                else -> {
                    val metrics = Gson().fromJson(request.body.readUtf8(), Map::class.java)
                    synchronized(received) { received += customer to metrics }
                    MockResponse().setBody("{}")
                }
            }
        }, "log.eu.cloud.example")
        StandInServer.start()
    }
}
