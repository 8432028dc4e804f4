/*
 * Every method except isAuthorized builds a lazy Rx chain, so nothing runs until a caller
 * subscribes. The chain starts from the stored AuthState and passes through a fixed order of
 * transformers. The transformers built with authStateManager share that one store, so several
 * chains end by reading authStateManager.current rather than what the last step emitted. Sign-in
 * and device sign-in run discovery first. The browser flows are split in two: login() and logout()
 * emit an Intent, and a separate call, onLoginIntentResult or onLogoutIntentResult, takes the
 * result Intent.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth

import android.content.Intent
import com.sylemex.shadow.core.api.service.oauth.RxAuthProvider
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.performTokenPollRequest
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.AuthorizationResponsePersistenceTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.DeviceAuthorizationPersistenceTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.DeviceGrantTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.DiscoveryRequestTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.DiscoveryResponsePersistenceTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.FlushStatePersistenceTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.LoginIntentResultTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.LoginIntentTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.LogoutIntentResultTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.LogoutIntentTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.RefreshTokenRequestTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.TokenRequestTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.TokenResponsePersistenceTransformer
import com.sylemex.shadow.core.api.service.oauth.appauth.transformers.TokenRevocationRequestTransformer
import com.sylemex.shadow.core.api.service.oauth.models.DeviceGrant
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.cancelTokenPoll
import java.util.Date

/**
 * [RxAuthProvider] over AppAuth: each call takes the current [AuthState] of [authStateManager]
 * through the transformers, which persist what they get back.
 */
open class AppAuthProvider(
    configuration: OAuthConfiguration,
    private val authStateManager: AppAuthStateManager,
    private val appAuthService: AuthorizationService,
) : RxAuthProvider {

    /**
     * Built once per provider and reused by every subscription; those given authStateManager all
     * work on the same stored state.
     */
    private val discoveryRequest = DiscoveryRequestTransformer(configuration)
    private val discoveryResponsePersistence = DiscoveryResponsePersistenceTransformer(authStateManager)
    private val loginIntent = LoginIntentTransformer(appAuthService, configuration)
    private val loginIntentResult = LoginIntentResultTransformer()
    private val authorizationResponsePersistence = AuthorizationResponsePersistenceTransformer(authStateManager)
    private val tokenRequest = TokenRequestTransformer(appAuthService)
    private val tokenResponsePersistence = TokenResponsePersistenceTransformer(authStateManager)
    private val refreshTokenRequest = RefreshTokenRequestTransformer(appAuthService, authStateManager)
    private val logoutIntent = LogoutIntentTransformer(appAuthService, configuration)
    private val logoutIntentResult = LogoutIntentResultTransformer()
    private val tokenRevocationRequest = TokenRevocationRequestTransformer(appAuthService, configuration)
    private val flushStatePersistence = FlushStatePersistenceTransformer(authStateManager)
    private val deviceGrantRequest = DeviceGrantTransformer(appAuthService, configuration)
    private val deviceAuthorizationPersistence = DeviceAuthorizationPersistenceTransformer(authStateManager)

    /** The state as it is when the chain is subscribed to, not when it is built. */
    private fun currentState() = Single.fromCallable { authStateManager.current }

    /**
     * The state once discovery is done: a sign-out flushes the discovered configuration with the
     * tokens, so a sign-in discovers again (the cached configuration serves while there is one).
     */
    private fun discoveredState() =
        currentState().compose(discoveryRequest).compose(discoveryResponsePersistence).map { authStateManager.current }

    /**
     * Read at call time, not at subscription, since it returns a plain Boolean.
     */
    override fun isAuthorized() = authStateManager.current.isAuthorized

    /**
     * Only the discovery's success or failure is kept; the state itself is dropped.
     */
    override fun discover(): Completable = discoveredState().ignoreElement()

    /**
     * The discovered state becomes a Maybe here because loginIntent is composed onto a Maybe.
     */
    override fun login(): Maybe<Intent> = discoveredState().toMaybe().compose(loginIntent)

    /**
     * The result Intent is parsed and its authorization response persisted, then exchanged for
     * tokens that are persisted too, in that order; the last map emits the state as stored after
     * all of it.
     */
    override fun onLoginIntentResult(intent: Intent): Single<AuthState> =
        Single.just(intent)
            .compose(loginIntentResult)
            .compose(authorizationResponsePersistence)
            .compose(tokenRequest)
            .compose(tokenResponsePersistence)
            .map { authStateManager.current }

    /**
     * With no discovery step, the logout transformer works with whatever configuration the stored
     * state already holds.
     */
    override fun logout(): Maybe<Intent> = currentState().toMaybe().compose(logoutIntent)

    /**
     * The result transformer is built without authStateManager; the chain ends in completion or
     * error.
     */
    override fun onLogoutIntentResult(intent: Intent): Completable =
        Single.just(intent).compose(logoutIntentResult).ignoreElement()

    /**
     * The flush transformer is composed onto the revocation's Completable, which places the state
     * flush after the revocation request in the chain.
     */
    override fun revoke(): Completable =
        currentState().compose(tokenRevocationRequest).ignoreElement().compose(flushStatePersistence)

    /**
     * verificationUriComplete falls back to verificationUri when the response has none, and Date
     * reads codeExpirationTime as epoch milliseconds.
     */
    override fun deviceGrant(): Maybe<DeviceGrant> =
        discoveredState().toMaybe()
            .compose(deviceGrantRequest)
            .compose(deviceAuthorizationPersistence)
            .map {
                DeviceGrant(
                    it.userCode,
                    it.verificationUri,
                    it.verificationUriComplete ?: it.verificationUri,
                    Date(it.codeExpirationTime)
                )
            }

    /**
     * Polls with the state read at subscription, which holds what deviceGrant() persisted if that
     * ran earlier; the token response is persisted before the stored state is emitted.
     */
    override fun pollDeviceGrant(): Maybe<AuthState> =
        currentState()
            .flatMap { it.performTokenPollRequest(appAuthService) }
            .compose(tokenResponsePersistence)
            .map { authStateManager.current }
            .toMaybe()

    /**
     * Deferred: the poll is cancelled on whichever state is current when the Completable is
     * subscribed.
     */
    override fun cancelDeviceGrant(): Completable =
        Completable.fromAction { authStateManager.current.cancelTokenPoll() }

    /**
     * The refresh transformer also holds authStateManager, and it receives the state read at
     * subscription.
     */
    override fun accessToken(): Single<AuthState> = currentState().compose(refreshTokenRequest)
}
