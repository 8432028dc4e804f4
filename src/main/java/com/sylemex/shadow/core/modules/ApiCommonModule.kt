/*
 * Registers three Retrofit API services as Koin singletons. Each one calls newBuilder on the
 * container's shared OkHttpClient, so the interceptors it adds stay on its own client while the
 * base client is unchanged. Two services use a placeholder base URL and take their real host from
 * live auth state. The lambdas given to the interceptors call get() inside their bodies, so
 * ShadowService and MetricsService are looked up each time a lambda runs, not when the singleton
 * is built. Logging is added as a network interceptor, so it sees the headers the application
 * interceptors set before it.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.GapApiService
import com.sylemex.shadow.core.api.MetricsApiService
import com.sylemex.shadow.core.api.TinagApiService
import com.sylemex.shadow.core.api.service.shadow.MetricsService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.modules.interceptors.AuthorizationHeaderInterceptor
import com.sylemex.shadow.core.modules.interceptors.DynamicHostInterceptor
import com.sylemex.shadow.core.modules.interceptors.GapHeaderInterceptor
import com.sylemex.shadow.core.modules.interceptors.TimberHttpLogging
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiCommonModule {

    /**
     * Prefix for Gap Authorization values: token "abc" becomes "Token abc".
     */
    private const val AUTHORIZATION_TOKEN: String = "Token"
    /**
     * Prefix for metrics Authorization values: token "abc" becomes "Bearer abc".
     */
    private const val AUTHORIZATION_BEARER: String = "Bearer"

    val modules: Module = module {
        single<GapApiService> {
                // Uses the Gson from the container, so its settings apply to Gap request and
                // response bodies.
                Retrofit.Builder()
                    .baseUrl("http://localhost") // dynamic baseUrl
                    .addConverterFactory(GsonConverterFactory.create(get()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(
                        get<OkHttpClient>().newBuilder()
                            .addInterceptor(
                                DynamicHostInterceptor {
                                    // The host is taken from gapInfo while the service is
                                    // Authenticating or Authenticated, so calls made during login
                                    // can already reach the Gap host. Any other status gives null.
                                    val service = get<ShadowService>()
                                    when (val status = service.currentAuthStatus()) {
                                        is ShadowService.AuthStatus.Authenticating -> status.gapInfo
                                        is ShadowService.AuthStatus.Authenticated -> status.gapInfo
                                        else -> null
                                    }?.let { gapInfo ->
                                        if (service.forceIPv4Fallback)
                                            // When forceIPv4Fallback is set, the IPv4 variant
                                            // replaces the normal gapUrl. The flag is read on
                                            // every call, so changing it affects later requests
                                            // without rebuilding the client.
                                            gapInfo.gapUrlIPv4
                                        else
                                            gapInfo.gapUrl
                                    }
                                }
                            )
                            .addInterceptor(
                                GapHeaderInterceptor(
                                    context = get(),
                                    applicationConfiguration = get()
                                )
                            )
                            .addInterceptor(
                                AuthorizationHeaderInterceptor {
                                    (get<ShadowService>().currentAuthStatus() as? ShadowService.AuthStatus.Authenticated)?.token?.let {
                                        "$AUTHORIZATION_TOKEN $it"
                                    }
                                }
                            )
                            .addNetworkInterceptor(TimberHttpLogging.createInterceptor(get(), GapApiService::class.java.simpleName))
                            .build()
                    )
                    .build()
                    .create(GapApiService::class.java)
            }

            // Fixed public base URL with no host rewriting or auth headers. It uses a default Gson
            // rather than the container's instance.
            single<TinagApiService> {
                Retrofit.Builder()
                    .baseUrl("https://status.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(
                        get<OkHttpClient>().newBuilder()
                            .addNetworkInterceptor(TimberHttpLogging.createInterceptor(get(), TinagApiService::class.java.simpleName))
                            .build()
                    )
                    .build()
                    .create(TinagApiService::class.java)
            }

            single<MetricsApiService> {
                Retrofit.Builder()
                    .baseUrl("http://localhost") // dynamic baseUrl
                    .addConverterFactory(GsonConverterFactory.create(get()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(
                        get<OkHttpClient>().newBuilder()
                            .addInterceptor(
                                DynamicHostInterceptor {
                                    // Only Authenticated yields logUrl. Every other status gives
                                    // null for the host.
                                    when (val status = get<MetricsService>().currentStatus) {
                                        is MetricsService.Status.Authenticated -> status.logUrl
                                        else -> null
                                    }
                                }
                            )
                            .addInterceptor(
                                AuthorizationHeaderInterceptor {
                                    // The token is attached only when Authenticated and non-null.
                                    // An Authenticated status with a null token still gives null.
                                    when (val status = get<MetricsService>().currentStatus) {
                                        is MetricsService.Status.Authenticated -> status.token?.let { "$AUTHORIZATION_BEARER $it" }
                                        else -> null
                                    }
                                }
                            )
                            .addNetworkInterceptor(TimberHttpLogging.createInterceptor(get(), MetricsApiService::class.java.simpleName))
                            .build()
                    )
                    .build()
                    .create(MetricsApiService::class.java)
            }
        }
}
