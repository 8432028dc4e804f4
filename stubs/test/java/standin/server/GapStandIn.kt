/*
 * Stand-in for GAP, a datacenter's cloud-PC API (gap.eu.cloud.example, the URL DirectoryStandIn
 * hands out), for tests: signs a customer in for an access token the sign-in stand-in issued,
 * refusing an account that AccountStandIn holds as cancelled or paused (432) or not started yet
 * (467); for the GAP token it issued, starts, locates and stops that customer's VM, tells the
 * queue time and hands out a token for the log service (LogStandIn).
 */
package standin.server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object GapStandIn {

    /** The customer's e-mail address, by GAP token. */
    private val customers = ConcurrentHashMap<String, String>()
    private val running = ConcurrentHashMap.newKeySet<String>()

    fun start() {
        StandInServer.register(StandInService { request ->
            val path = request.requestUrl!!.encodedPath
            val customer = customers[request.getHeader("Authorization")?.removePrefix("Token ")]
            when {
                path == "/shadow/auth_login" && request.method == "POST" -> login(JSONObject(request.body.readUtf8()).optString("access_token"))
                customer == null -> MockResponse().setResponseCode(401)
                path == "/shadow/vm/start" && request.method == "POST" -> json(JSONObject().also { running += customer })
                path == "/shadow/vm/ip" -> if (customer in running)
                    json(JSONObject().put("alias", customer.substringBefore('@')).put("ip", "10.8.0.1").put("port", 8000))
                else MockResponse().setResponseCode(470)
                path == "/shadow/vm/stop" -> json(JSONObject().also { running -= customer })
                path == "/shadow/vm/queue/time" -> json(JSONObject().put("wait", running.size * 60))
                path == "/shadow/log/auth" -> json(JSONObject().put("url", LogStandIn.URL).put("token", UUID.randomUUID().toString()
                    .also { synchronized(LogStandIn.tokens) { LogStandIn.tokens[it] = customer } }))
                else -> MockResponse().setResponseCode(404)
            }
        }, "gap.eu.cloud.example")
        StandInServer.start()
    }

    private fun login(accessToken: String): MockResponse {
        val customer = IssuedTokens.customerOf(accessToken) ?: return MockResponse().setResponseCode(401)
        return when (AccountStandIn.accounts[customer]?.subscription) {
            "cancelled", "paused" -> MockResponse().setResponseCode(432)
            "future" -> MockResponse().setResponseCode(467)
            else -> json(JSONObject().put("token", UUID.randomUUID().toString().also { customers[it] = customer }))
        }
    }

    private fun json(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
