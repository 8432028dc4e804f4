/*
 * Declares a Retrofit GET fetching one discount coupon per user as an RxJava Single, plus
 * production and preproduction base URLs.
 */
package com.sylemex.shadow.core.api.service.customer.legacy

import com.sylemex.shadow.core.api.service.customer.legacy.models.DiscountCoupon
import retrofit2.http.GET
import retrofit2.http.Path
import io.reactivex.Single

interface DiscountApiService {

    /**
     * The user argument fills the {user} path segment.
     */
    @GET("coupon/sponsor/v1/uuid4/{user}")
    fun coupon(@Path("user") user: String): Single<DiscountCoupon>

    companion object {
        const val BASE_URL = "https://discount.api-web.vendor.example/api/"

        const val BASE_URL_PREPROD = "https://discount.api-web.vendor-preprod.example/api/"
    }
}
