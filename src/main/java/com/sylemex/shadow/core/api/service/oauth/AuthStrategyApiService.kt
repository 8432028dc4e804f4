package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategyResponse

import fb.f_2

import x6.u_2

interface AuthStrategyApiService {

    /**
     * This path is relative, and BASE_URL's trailing slash makes it append to the base.
     */
    @f_2("oauth-config/provider.json")
    fun resolve(): u_2<AuthStrategyResponse>

    companion object {
        const val BASE_URL = "https://public-static.vendor-group.example/"
    }

}
