package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategy

import x6.u_2

/**
 * Picks whether login goes through LEGACY or HYDRA auth.
 */
interface AuthStrategyResolver {
    fun getStrategy(): u_2<AuthStrategy>
}
