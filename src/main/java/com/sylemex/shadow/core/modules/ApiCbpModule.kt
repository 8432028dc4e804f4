/*
 * Registers two Koin singletons, a subscription client and an account client, each a Retrofit
 * service built the same way. The base URL comes from the environment checks on
 * ApplicationConfiguration, Gson converts JSON and call results are adapted to RxJava 3 types.
 * Each service gets its own OkHttpClient derived from the shared injected one, with a bearer-token
 * header interceptor and a network logging interceptor tagged with the service's simple class
 * name. ApplicationConfiguration, Gson, OkHttpClient, OAuthService and the logger's dependency
 * must all be resolvable from Koin when a service is first requested.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.service.customer.cbp.AccountApiService
import com.sylemex.shadow.core.api.service.customer.cbp.SubscriptionApiService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.modules.interceptors.AuthorizationHeaderInterceptor
import com.sylemex.shadow.core.modules.interceptors.TimberHttpLogging
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiCbpModule {

    /**
     * Each single definition is built once, on first resolution, and the same instance is reused
     * afterwards.
     */
    val modules = module {
        single<SubscriptionApiService> {
            val configuration = get<ApplicationConfiguration>()
            // The header lambda below returns "Bearer <token>" only when the current OAuth status
            // is Authenticated with a non-null authState and accessToken, and null otherwise.
            // OAuthService is looked up inside the lambda, so each call reads the status at that
            // moment.
            Retrofit.Builder()
                .baseUrl(
                    when {
                        // Dev is checked before preprod, so if both checks held, the dev URL would
                        // win; any other configuration falls through to prod.
                        configuration.isDev() -> "https://api.dev.example/v1/subscription/"
                        configuration.isPreprod() -> "https://api.eu.preprod.example/v1/subscription/"
                        else -> "https://api.eu.prod.example/v1/subscription/"
                    }
                )
                .addConverterFactory(GsonConverterFactory.create(get()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(
                    get<OkHttpClient>()
                        .newBuilder()
                        .addInterceptor(
                            AuthorizationHeaderInterceptor {
                                (get<OAuthService>().currentStatus() as? OAuthStatus.Authenticated)?.authState?.accessToken?.let {
                                    "Bearer $it"
                                }
                            }
                        )
                        .addNetworkInterceptor(TimberHttpLogging.createInterceptor(get(), SubscriptionApiService::class.java.simpleName))
                        .build()
                )
                .build()
                .create(SubscriptionApiService::class.java)
        }

        // Mirrors the subscription definition; only the account path segment and the log tag
        // differ.
        single<AccountApiService> {
            val configuration = get<ApplicationConfiguration>()
            Retrofit.Builder()
                .baseUrl(
                    when {
                        configuration.isDev() -> "https://api.dev.example/v1/account/"
                        configuration.isPreprod() -> "https://api.eu.preprod.example/v1/account/"
                        else -> "https://api.eu.prod.example/v1/account/"
                    }
                )
                .addConverterFactory(GsonConverterFactory.create(get()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(
                    get<OkHttpClient>()
                        .newBuilder()
                        .addInterceptor(
                            AuthorizationHeaderInterceptor {
                                (get<OAuthService>().currentStatus() as? OAuthStatus.Authenticated)?.authState?.accessToken?.let {
                                    "Bearer $it"
                                }
                            }
                        )
                        .addNetworkInterceptor(TimberHttpLogging.createInterceptor(get(), AccountApiService::class.java.simpleName))
                        .build()
                )
                .build()
                .create(AccountApiService::class.java)
        }
    }
}
