package com.sylemex.shadow.core.api.service.oauth.models

/**
 * The identity provider that holds the account, as the ID token names it.
 *
 */
enum class Provider {
    LEGACY,
    KRATOS,
}
