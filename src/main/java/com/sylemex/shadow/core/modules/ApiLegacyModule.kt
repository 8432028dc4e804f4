/*
 * Registers two Koin singletons, a Retrofit client for CustomerApiService and one for
 * DiscountApiService, built the same way. Each picks a staging or production base URL from
 * BuildConfig.USE_PREPROD and derives its own OkHttpClient from the shared injected one. It then
 * adds the legacy authorization header interceptor and a Timber logging interceptor tagged with
 * the service's simple class name.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.BuildConfig
import com.sylemex.shadow.core.api.service.customer.legacy.CustomerApiService
import com.sylemex.shadow.core.api.service.customer.legacy.DiscountApiService
import com.sylemex.shadow.core.modules.interceptors.LegacyAuthorizationHeaderInterceptor
import com.sylemex.shadow.core.modules.interceptors.TimberHttpLogging
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiLegacyModule {
    val modules = module {
        single {
            // Both base URLs end in a slash because Retrofit rejects a base URL whose path does
            // not end with one.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(
                    if (BuildConfig.USE_PREPROD)
                        "https://customer.api.staging.example/api/v2/"
                    else
                        "https://customer.api.example/api/v2/"
                )
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            // newBuilder keeps the shared client's settings while adding interceptors only to this
            // copy, so other users of the shared client get no auth header. Application
            // interceptors run in the order added, so the logger sees the request after the
            // Authorization header is set.
            val okHttpClient = get<OkHttpClient>()
                .newBuilder()
                .addInterceptor(LegacyAuthorizationHeaderInterceptor(get()))
                .addInterceptor(TimberHttpLogging.createInterceptor(get(), CustomerApiService::class.java.simpleName))
                .build()

            retrofitBuilder.client(okHttpClient).build().create(CustomerApiService::class.java)
        }

        single {
            // Unlike the customer client, this converter uses the Gson instance from Koin, so
            // discount responses follow that instance's serialization settings.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(
                    if (BuildConfig.USE_PREPROD)
                        "https://discount.api.staging.example/api/"
                    else
                        "https://discount.api.example/api/"
                )
                .addConverterFactory(GsonConverterFactory.create(get()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            val okHttpClient = get<OkHttpClient>()
                .newBuilder()
                .addInterceptor(LegacyAuthorizationHeaderInterceptor(get()))
                .addInterceptor(TimberHttpLogging.createInterceptor(get(), DiscountApiService::class.java.simpleName))
                .build()

            retrofitBuilder.client(okHttpClient).build().create(DiscountApiService::class.java)
        }
    }
}
