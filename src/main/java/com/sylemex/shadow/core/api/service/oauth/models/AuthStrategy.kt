package com.sylemex.shadow.core.api.service.oauth.models

/**
 * This enumeration represents the strategy that should be used to authenticate against our APIs.
 *
 */
enum class AuthStrategy {

    /**
     * Strategy based on legacy auth API.
     *
     */
    LEGACY,

    /**
     * Strategy based on ORY Hydra.
     *
     */
    HYDRA,
}
