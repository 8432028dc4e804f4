/*
 * Declares Koin singletons, each created on first request. Every get() is resolved by type from
 * the registered definitions, such as the Context that AuthorizationService and
 * AppAuthStateManager take.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.ShadowController
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.HydraAuthProvider
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.RxAuthProvider
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.api.service.shadow.MetricsService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import net.openid.appauth.AuthorizationService
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * The app's services: sign-in, customer, cloud PC, metrics and the streaming client.
 */
object CommonServicesModule {
    val modules: Module = module {
        single { AuthorizationService(get()) }
        single { AppAuthStateManager(get()) }
        // A request for RxAuthProvider yields HydraAuthProvider; AppAuthProvider is not registered
        // in this module.
        single<RxAuthProvider> { HydraAuthProvider(get(), get()) }
        single { OAuthService(get(), get()) }
        single { CustomerService(get(), get(), get()) }
        // ShadowService subscribes to the OAuth status in its init, so it starts signing in to GAP
        // as soon as it is first created.
        single { ShadowService(get(), get(), get(), get()) }
        // MetricsService takes ShadowService and subscribes to its auth status at construction.
        single { MetricsService(get(), get(), get()) }
        // One client for all three names, so every caller drives the same session.
        single { RendererService() } binds arrayOf(RendererServiceInterface::class, ShadowController::class)
    }
}
