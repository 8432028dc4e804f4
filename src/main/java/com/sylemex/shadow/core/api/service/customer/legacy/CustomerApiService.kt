/*
 * Declares a Retrofit GET for the customer info as a one-shot RxJava Single; the companion holds
 * production and preproduction base URLs.
 */
package com.sylemex.shadow.core.api.service.customer.legacy

import com.sylemex.shadow.core.api.service.customer.legacy.models.CustomerInfo
import retrofit2.http.GET
import io.reactivex.Single

interface CustomerApiService {

    @GET("customer")
    fun customer(): Single<CustomerInfo>

    companion object {
        const val BASE_URL = "https://customer.api-web.vendor.example/api/v2/"

        const val BASE_URL_PREPROD = "https://customer.api-web.vendor-preprod.example/api/v2/"
    }
}
