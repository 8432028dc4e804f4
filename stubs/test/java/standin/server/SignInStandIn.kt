/*
 * Stand-in for the OAuth 2 / OpenID Connect sign-in service (hydra.eu.vendor.example and
 * hydra.eu.vendor-preprod.example), for tests: the discovery document; the authorization page, as
 * the browser of a customer who is signed in and consents (it sends the browser back to the app
 * with a code); the token endpoint for the authorization_code (with PKCE), refresh_token and
 * device_code grants (a device code runs out after ten minutes), with an unsigned ID token naming
 * the customer; device authorization; the verification page where the customer enters a user
 * code; revocation; the end of a session.
 * Codes and tokens are the ones it issued, each used once; a revoked token is forgotten.
 */
package standin.server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object SignInStandIn : StandInService {

    const val SUBJECT = "0f6f3c2e-5b1d-4c7a-9a51-2d0c6e8b7f41"
    const val EMAIL = "ada@example.com"
    const val GIVEN_NAME = "Ada"

    private class Code(val clientId: String, val redirectUri: String, val challenge: String, val nonce: String?)
    private class Device(val clientId: String, val userCode: String, @Volatile var expiresAt: Long, @Volatile var approved: Boolean = false)

    private val codes = ConcurrentHashMap<String, Code>()
    private val devices = ConcurrentHashMap<String, Device>()
    /** Refresh tokens in use, with the client each was issued to. */
    private val refreshTokens = ConcurrentHashMap<String, String>()

    fun start() {
        StandInServer.register(this, "hydra.eu.vendor.example", "hydra.eu.vendor-preprod.example")
        StandInServer.start()
    }

    /** Lets the device code shown as [userCode] run out, as its ten minutes would. */
    fun expire(userCode: String) = devices.values.filter { it.userCode == userCode }.forEach { it.expiresAt = 0 }

    /** Whether [refreshToken] was issued and is neither used nor revoked. */
    fun knows(refreshToken: String?) = refreshTokens.containsKey(refreshToken)

    override fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // The issuer comes from the request's Host header, so each host names itself; a real
        // OpenID provider issues under one configured issuer URL.
        val issuer = "https://" + request.getHeader("Host")!!.substringBefore(':') + "/"
        val form = if (request.method == "POST") parse(request.body.clone().readUtf8())
        else url.queryParameterNames.associateWith { url.queryParameter(it)!! }
        return when (url.encodedPath) {
            "/.well-known/openid-configuration" -> json(
                200,
                "issuer" to issuer,
                "authorization_endpoint" to issuer + "oauth2/auth",
                "token_endpoint" to issuer + "oauth2/token",
                "device_authorization_endpoint" to issuer + "oauth2/device/auth",
                "revocation_endpoint" to issuer + "oauth2/revoke",
                "end_session_endpoint" to issuer + "oauth2/sessions/logout",
                "jwks_uri" to issuer + ".well-known/jwks.json",
                "response_types_supported" to listOf("code"),
                "subject_types_supported" to listOf("public"),
                "id_token_signing_alg_values_supported" to listOf("none"),
            )
            "/oauth2/auth" -> {
                // A code is issued at once, with no sign-in or consent page. response_type, scope
                // and code_challenge_method are ignored, and the challenge is later checked as
                // S256 only; a real server runs its login and consent flow first.
                val code = UUID.randomUUID().toString()
                codes[code] = Code(form.getValue("client_id"), form.getValue("redirect_uri"), form.getValue("code_challenge"), form["nonce"])
                redirect(form.getValue("redirect_uri"), "code" to code, "state" to form["state"])
            }
            "/oauth2/token" -> token(form, issuer)
            "/oauth2/device/auth" -> {
                val deviceCode = UUID.randomUUID().toString()
                val userCode = UUID.randomUUID().toString().take(8).uppercase()
                devices[deviceCode] = Device(form.getValue("client_id"), userCode, System.currentTimeMillis() + 600_000)
                json(
                    200,
                    "device_code" to deviceCode,
                    "user_code" to userCode,
                    "verification_uri" to issuer + "oauth2/device/verify",
                    "verification_uri_complete" to issuer + "oauth2/device/verify?user_code=" + userCode,
                    "expires_in" to 600,
                    "interval" to 1,
                )
            }
            "/oauth2/device/verify" -> devices.values.find { it.userCode == form["user_code"] }
                ?.let { it.approved = true; MockResponse().setBody("This device is signed in.") }
                ?: MockResponse().setResponseCode(404).setBody("Unknown code.")
            "/oauth2/revoke" -> MockResponse().also { refreshTokens.remove(form["token"]) }
            "/oauth2/sessions/logout" -> redirect(form.getValue("post_logout_redirect_uri"), "state" to form["state"])
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * There is no client authentication, and the client_id sent is never matched against the
     * client the code or refresh token was issued to, which a real OAuth 2 server checks.
     */
    private fun token(form: Map<String, String>, issuer: String): MockResponse = when (form["grant_type"]) {
        "authorization_code" -> codes.remove(form["code"])
            ?.takeIf { it.redirectUri == form["redirect_uri"] && it.challenge == challengeOf(form["code_verifier"].orEmpty()) }
            ?.let { tokens(it.clientId, issuer, it.nonce) }
        "refresh_token" -> refreshTokens.remove(form["refresh_token"])?.let { tokens(it, issuer, null) }
        "urn:ietf:params:oauth:grant-type:device_code" -> devices[form["device_code"]]?.let {
            if (System.currentTimeMillis() >= it.expiresAt) oauthError("expired_token")
            else if (!it.approved) oauthError("authorization_pending")
            else tokens(it.clientId, issuer, null).also { devices.remove(form["device_code"]) }
        }
        else -> oauthError("unsupported_grant_type")
    } ?: oauthError("invalid_grant")

    /**
     * The ID token is unsigned (alg none, empty signature), and the jwks.json the discovery
     * document names gets 404; a real provider signs it with a key it publishes there.
     */
    private fun tokens(clientId: String, issuer: String, nonce: String?): MockResponse {
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens[refreshToken] = clientId
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject(
            mapOf(
                "iss" to issuer, "sub" to SUBJECT, "aud" to clientId, "iat" to now, "exp" to now + 3600,
                "email" to EMAIL, "given_name" to GIVEN_NAME,
            )
        ).apply { if (nonce != null) put("nonce", nonce) }
        return json(
            200,
            "access_token" to UUID.randomUUID().toString(),
            "token_type" to "bearer",
            "expires_in" to 3600,
            "refresh_token" to refreshToken,
            "id_token" to base64("""{"alg":"none","typ":"JWT"}""") + "." + base64(claims.toString()) + ".",
        )
    }

    private fun oauthError(error: String) = json(400, "error" to error)

    private fun json(code: Int, vararg fields: Pair<String, Any>) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(JSONObject(mapOf(*fields)).toString())

    private fun redirect(uri: String, vararg params: Pair<String, String?>) = MockResponse().setResponseCode(302)
        .setHeader("Location", uri + "?" + params.filter { it.second != null }
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") })

    private fun parse(form: String) = form.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun challengeOf(verifier: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun base64(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())
}
