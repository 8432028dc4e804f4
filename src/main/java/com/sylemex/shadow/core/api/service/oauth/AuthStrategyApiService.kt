/*
 * Retrofit service that fetches the auth strategy configuration as JSON, using a path relative to
 * the BASE_URL in its companion.
 */
package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategyResponse

import retrofit2.http.GET

import io.reactivex.Single

interface AuthStrategyApiService {

    @GET("oauth-config/provider.json")
    fun resolve(): Single<AuthStrategyResponse>

    companion object {
        const val BASE_URL = "https://public-static.vendor-group.example/"
    }

}
