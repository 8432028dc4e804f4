/*
 * Stand-in for the subscription and account APIs (api.eu.prod.example, and the preprod and dev
 * hosts ApiCbpModule names), for tests: answers for the customer whose access token the request
 * carries, from the account a test opens here for that customer.
 */
package standin.server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object AccountStandIn {

    class Card(val expiryMonth: Int, val expiryYear: Int, val primary: Boolean)

    /**
     * [subscription] as the API names it: notfound, future, active, paused, cancelled, ...; a
     * [banned] customer is refused by GAP (GapStandIn).
     */
    class Account(val subscription: String, val coupon: String? = null, val cards: List<Card> = emptyList(), val banned: Boolean = false)

    /** Accounts by the customer's e-mail address. */
    val accounts = ConcurrentHashMap<String, Account>()

    fun start() {
        StandInServer.register(StandInService { request ->
            val customer = IssuedTokens.customerOf(request.getHeader("Authorization")?.removePrefix("Bearer "))
            val account = customer?.let { accounts[it] }
            val url = request.requestUrl!!
            when {
                customer == null -> MockResponse().setResponseCode(401)
                url.encodedPath.endsWith("/subscription/status") && url.queryParameter("product_family") == "cloudpc" ->
                    MockResponse().setBody(JSONObject().put("status", account?.subscription ?: "notfound").toString())
                url.encodedPath.endsWith("/subscription/referral") && account?.coupon != null ->
                    MockResponse().setBody(JSONObject().put("publicCoupon", account.coupon).toString())
                url.encodedPath.endsWith("/payment") -> MockResponse().setBody(JSONArray(account?.cards.orEmpty().mapIndexed { i, card ->
                    JSONObject().put("id", "pm_$i").put("status", "valid").put("type", "card").put("is_primary", card.primary)
                        .put("card", JSONObject().put("brand", "visa").put("expiry_month", card.expiryMonth).put("expiry_year", card.expiryYear))
                }).toString())
                else -> MockResponse().setResponseCode(404)
            }
        }, "api.eu.prod.example", "api.eu.preprod.example", "api.dev.example")
        StandInServer.start()
    }
}
