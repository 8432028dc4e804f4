/*
 * Stands in for the device-flow token errors (RFC 8628, section 3.5) of the AppAuth fork the
 * sign-in chain was written for; released AppAuth reads them all as TokenRequestErrors.OTHER.
 */
package net.openid.appauth

object DeviceFlowErrors {
    /** The device code ran out before the customer approved it. */
    @JvmField
    val EXPIRED_TOKEN = AuthorizationException(AuthorizationException.TYPE_OAUTH_TOKEN_ERROR, 2100, "expired_token", null, null, null)

    /** The fork's error named [error], or null for the errors released AppAuth knows. */
    fun byString(error: String): AuthorizationException? = EXPIRED_TOKEN.takeIf { it.error == error }
}
