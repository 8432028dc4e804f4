/*
 * Stands in for the members of the AppAuth fork the app was built with that released AppAuth
 * (net.openid:appauth 0.11.1) lacks: the device authorization grant (RFC 8628) and token
 * revocation (RFC 7009). Only the members the app calls: the requests and the device response, the
 * endpoints read from the discovery document AppAuth fetched, the client id of a state, a refresh
 * request for a state signed in by device code, the device request, the token poll (grant type
 * device_code, honouring interval, authorization_pending and slow_down) and the revocation, each
 * POSTed on a worker thread through AppAuth's own connection builder. Callbacks come on that
 * worker thread; the AuthorizationService argument only keeps the fork's call form.
 */
package net.openid.appauth

import android.net.Uri
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.util.WeakHashMap
import kotlin.concurrent.thread

private const val DEVICE_CODE_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:device_code"

val AuthorizationServiceConfiguration.deviceAuthorizationEndpoint: Uri?
    get() = endpoint("device_authorization_endpoint")

val AuthorizationServiceConfiguration.revocationEndpoint: Uri?
    get() = endpoint("revocation_endpoint")

private fun AuthorizationServiceConfiguration.endpoint(name: String): Uri? =
    discoveryDoc?.docJson?.optString(name, "")?.ifEmpty { null }?.let(Uri::parse)

/** The client the state's last grant was made for; null before any grant. */
val AuthState.clientId: String?
    get() = lastTokenResponse?.request?.clientId ?: lastAuthorizationResponse?.request?.clientId

/**
 * The fork's createTokenRefreshRequest(): released AppAuth's needs the last authorization response,
 * which a state signed in with a device code lacks; the configuration and client of the state's
 * last grant serve then.
 */
fun AuthState.createRefreshRequest(): TokenRequest =
    if (lastAuthorizationResponse != null) createTokenRefreshRequest()
    else TokenRequest.Builder(authorizationServiceConfiguration!!, clientId!!)
        .setGrantType(GrantTypeValues.REFRESH_TOKEN)
        .setRefreshToken(refreshToken)
        .build()

class DeviceAuthorizationRequest(
    val configuration: AuthorizationServiceConfiguration,
    val clientId: String,
    val scope: String?,
) {
    class Builder(private val configuration: AuthorizationServiceConfiguration, private val clientId: String) {
        private var scope: String? = null

        fun setScope(scope: String?) = apply { this.scope = scope }

        fun build() = DeviceAuthorizationRequest(configuration, clientId, scope)
    }
}

class DeviceAuthorizationResponse(
    val request: DeviceAuthorizationRequest,
    val deviceCode: String,
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String?,
    /** When the codes expire, in milliseconds since the epoch. */
    val codeExpirationTime: Long,
    /** Seconds to wait before each token poll. */
    val tokenPollingInterval: Long,
) {
    @Volatile
    internal var cancelled = false
}

class TokenRevocationRequest(
    val configuration: AuthorizationServiceConfiguration,
    val clientId: String,
    val token: String,
) {
    class Builder(
        private val configuration: AuthorizationServiceConfiguration,
        private val clientId: String,
        private val token: String,
    ) {
        fun build() = TokenRevocationRequest(configuration, clientId, token)
    }
}

/** The fork keeps the last device authorization in AuthState; released AuthState has no field for it. */
private val deviceAuthorizations = WeakHashMap<AuthState, DeviceAuthorizationResponse>()

private val AuthState.deviceAuthorization: DeviceAuthorizationResponse?
    get() = synchronized(deviceAuthorizations) { deviceAuthorizations[this] }

/** Keeps [response] for the token poll; a failed device authorization leaves none. */
fun AuthState.update(response: DeviceAuthorizationResponse?, exception: AuthorizationException?) {
    synchronized(deviceAuthorizations) {
        if (response != null && exception == null) deviceAuthorizations[this] = response
        else deviceAuthorizations.remove(this)
    }
}

fun AuthorizationService.performDeviceAuthorizationRequest(
    request: DeviceAuthorizationRequest,
    callback: (DeviceAuthorizationResponse?, AuthorizationException?) -> Unit,
) {
    inBackground(callback) {
        val json = post(
            request.configuration.deviceAuthorizationEndpoint ?: throw missingEndpoint("device_authorization_endpoint"),
            mapOf("client_id" to request.clientId, "scope" to request.scope),
        )
        DeviceAuthorizationResponse(
            request,
            json.getString("device_code"),
            json.getString("user_code"),
            json.getString("verification_uri"),
            json.optString("verification_uri_complete", "").ifEmpty { null },
            System.currentTimeMillis() + json.getLong("expires_in") * 1000,
            json.optLong("interval", 5),
        )
    }
}

/**
 * Polls the token endpoint with the device code of the state's last device authorization until the
 * user has approved it or the server refuses; after [cancelTokenPoll] it ends with
 * PROGRAM_CANCELED_AUTH_FLOW instead of its next request.
 */
fun AuthState.performTokenPoll(
    service: AuthorizationService,
    callback: (TokenResponse?, AuthorizationException?) -> Unit,
) {
    val authorization = deviceAuthorization ?: return callback(
        null,
        AuthorizationException.fromTemplate(
            AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW,
            IllegalStateException("no device authorization to poll for"),
        ),
    )
    val request = TokenRequest.Builder(authorization.request.configuration, authorization.request.clientId)
        .setGrantType(DEVICE_CODE_GRANT_TYPE)
        .setAdditionalParameters(mapOf("device_code" to authorization.deviceCode))
        .build()
    inBackground(callback) {
        var interval = authorization.tokenPollingInterval
        var response: TokenResponse? = null
        while (response == null) {
            Thread.sleep(interval * 1000)
            if (authorization.cancelled) {
                throw AuthorizationException.fromTemplate(AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW, null)
            }
            try {
                val json = post(request.configuration.tokenEndpoint, request.requestParameters + ("client_id" to request.clientId))
                response = TokenResponse.Builder(request).fromResponseJson(json).build()
            } catch (e: AuthorizationException) {
                when (e.error) {
                    "authorization_pending" -> Unit
                    "slow_down" -> interval += 5
                    else -> throw e
                }
            }
        }
        response
    }
}

/** Ends the token poll for the state's last device authorization before its next request. */
fun AuthState.cancelTokenPoll() {
    deviceAuthorization?.cancelled = true
}

fun AuthorizationService.performTokenRevocationRequest(
    request: TokenRevocationRequest,
    callback: (Boolean?, AuthorizationException?) -> Unit,
) {
    inBackground(callback) {
        post(
            request.configuration.revocationEndpoint ?: throw missingEndpoint("revocation_endpoint"),
            mapOf("token" to request.token, "client_id" to request.clientId),
        )
        true
    }
}

private fun missingEndpoint(name: String) = AuthorizationException.fromTemplate(
    AuthorizationException.GeneralErrors.INVALID_DISCOVERY_DOCUMENT,
    IllegalStateException("the discovery document names no $name"),
)

/** Runs [work] on a worker thread and reports its result or its failure as an AuthorizationException. */
private fun <T> inBackground(callback: (T?, AuthorizationException?) -> Unit, work: () -> T) {
    thread(isDaemon = true) {
        val result = try {
            work()
        } catch (e: Exception) {
            val template = when (e) {
                is AuthorizationException -> return@thread callback(null, e)
                is IOException -> AuthorizationException.GeneralErrors.NETWORK_ERROR
                is JSONException -> AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR
                else -> throw e
            }
            return@thread callback(null, AuthorizationException.fromTemplate(template, e))
        }
        callback(result, null)
    }
}

/** POSTs [params] as a form and answers the JSON body, or throws the OAuth error the server sent. */
private fun post(endpoint: Uri, params: Map<String, String?>): JSONObject {
    val connection = DefaultConnectionBuilder.INSTANCE.openConnection(endpoint)
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.setRequestProperty("Accept", "application/json")
    val form = params.entries.filter { it.value != null }
        .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
    connection.outputStream.use { it.write(form.toByteArray()) }
    val ok = connection.responseCode in 200..299
    val body = (if (ok) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
    val json = if (body.isNullOrBlank()) JSONObject() else JSONObject(body)
    val error = json.optString("error", "")
    if (error.isNotEmpty()) {
        throw AuthorizationException.fromOAuthTemplate(
            DeviceFlowErrors.byString(error) ?: AuthorizationException.TokenRequestErrors.byString(error),
            error,
            json.optString("error_description", "").ifEmpty { null },
            null,
        )
    }
    if (!ok) throw AuthorizationException.fromTemplate(
        AuthorizationException.GeneralErrors.SERVER_ERROR,
        IOException("HTTP " + connection.responseCode),
    )
    return json
}
