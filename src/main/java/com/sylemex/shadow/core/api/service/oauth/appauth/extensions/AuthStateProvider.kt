package com.sylemex.shadow.core.api.service.oauth.appauth.extensions

import com.sylemex.shadow.core.api.service.oauth.models.Provider
import net.openid.appauth.AuthState

/**
 * The account's identity provider from the ID token's "provider" claim; null when the token names
 * none of them.
 */
fun AuthState.provider(): Provider? {
    val name = jwt()?.getClaim("provider")?.asString() ?: return null
    return Provider.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
}
