/*
 * Not a remote service: the access tokens that the sign-in stand-in (SignInStandIn) issued, with
 * the customer each was issued to, read from its token answers on their way out, so that the
 * other stand-ins accept those tokens, as the real services do.
 */
package standin.server

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

object IssuedTokens {

    /** The customer's e-mail address, by access token. */
    private val customers = ConcurrentHashMap<String, String>()

    /** Starts the sign-in stand-in with its token answers read here. */
    fun start() {
        SignInStandIn.start()
        StandInServer.register(StandInService { request -> SignInStandIn.answer(request).also(::read) },
            "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
    }

    fun customerOf(accessToken: String?): String? = accessToken?.let { customers[it] }

    private fun read(response: MockResponse) {
        val body = JSONObject(response.getBody()?.readUtf8()?.takeIf { it.startsWith("{") } ?: return)
        if (!body.has("access_token") || !body.has("id_token")) return
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(body.getString("id_token").split('.')[1])))
        customers[body.getString("access_token")] = claims.getString("email")
    }
}
