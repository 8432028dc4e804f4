/*
 * Stand-in for GAP, a datacenter's cloud-PC API (gap.eu.cloud.example, the URL DirectoryStandIn
 * hands out), for tests: signs a customer in for an access token the sign-in stand-in issued,
 * refusing an account that AccountStandIn holds as banned (423), cancelled or paused (432) or not
 * started yet (467); for the GAP token it issued, starts (or queues), locates and stops that
 * customer's VM, tells the queue time and hands out a token for the log service (LogStandIn). Its
 * IPv4 host (ipv4.gap.eu.cloud.example) gives the VM's IPv4 address, the other its IPv6 address.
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

    /** How many more start requests of a customer are queued, by e-mail address. */
    val queued = ConcurrentHashMap<String, Int>()

    fun start() {
        StandInServer.register(service(ipv4 = false), "gap.eu.cloud.example")
        StandInServer.register(service(ipv4 = true), "ipv4.gap.eu.cloud.example")
        StandInServer.start()
    }

    private fun service(ipv4: Boolean) = StandInService { request ->
        val path = request.requestUrl!!.encodedPath
        val customer = request.getHeader("Authorization")?.removePrefix("Token ")?.let { customers[it] }
        when {
            path == "/shadow/auth_login" && request.method == "POST" -> login(JSONObject(request.body.readUtf8()).optString("access_token"))
            customer == null -> MockResponse().setResponseCode(401)
            path == "/shadow/vm/start" && request.method == "POST" -> startVm(customer)
            path == "/shadow/vm/ip" -> if (customer in running)
                json(JSONObject().put("alias", customer.substringBefore('@')).put("ip", if (ipv4) "10.8.0.1" else "fd00::8:1").put("port", 8000))
            else MockResponse().setResponseCode(470)
            path == "/shadow/vm/stop" -> json(JSONObject().also { running -= customer })
            path == "/shadow/vm/queue/time" -> json(JSONObject().put("wait", (queued[customer] ?: 0) * 60 + 60))
            path == "/shadow/log/auth" -> json(JSONObject().put("url", LogStandIn.URL).put("token", UUID.randomUUID().toString()
                .also { synchronized(LogStandIn.tokens) { LogStandIn.tokens[it] = customer } }))
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** A queued customer's start is answered 473 and moves them up the queue. */
    private fun startVm(customer: String): MockResponse {
        val ahead = queued[customer] ?: 0
        if (ahead > 0) {
            queued[customer] = ahead - 1
            return MockResponse().setResponseCode(473)
        }
        running += customer
        return json(JSONObject())
    }

    private fun login(accessToken: String): MockResponse {
        val customer = IssuedTokens.customerOf(accessToken) ?: return MockResponse().setResponseCode(401)
        if (AccountStandIn.accounts[customer]?.banned == true) return MockResponse().setResponseCode(423)
        return when (AccountStandIn.accounts[customer]?.subscription) {
            "cancelled", "paused" -> MockResponse().setResponseCode(432)
            "future" -> MockResponse().setResponseCode(467)
            else -> json(JSONObject().put("token", UUID.randomUUID().toString().also { customers[it] = customer }))
        }
    }

    private fun json(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
