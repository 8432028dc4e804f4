/*
 * Drives OAuth sign-in and sign-out through an RxAuthProvider and publishes each step as an
 * OAuthStatus on a subject that replays only the latest value. On construction it subscribes a
 * logger to that status, then starts discovery followed by a token refresh, and falls back to a
 * device logout on any failure. Browser login and logout publish a pending status carrying an
 * intent, a request code and a callback; the host must launch the intent and pass the activity
 * result to that callback, which settles the waiting Rx chain. Device authorization publishes a
 * Pending status with the user code, then polls until tokens arrive.
 */
package com.sylemex.shadow.core.api.service.oauth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import com.sylemex.shadow.core.api.service.oauth.models.DeviceGrant
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import timber.log.Timber
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * OAuth [RxAuthProvider] wrapper, with user interactions
 */
class OAuthService(
    internal val authProvider: RxAuthProvider,
    private val preferencesService: PreferencesService
) {
    /**
     * A replay size of 1 means new subscribers get the current state at once, and currentStatus
     * and isAuthenticated can read it synchronously.
     */
    private val status: ReplaySubject<OAuthStatus> = ReplaySubject.createWithSize(1)
    /**
     * Collects the disposables of the chains started in this class.
     */
    internal val compositeDisposable = CompositeDisposable()

    /**
     * The logger subscribes before discovery starts, so it receives every status from Discovering
     * onward rather than only the latest replayed one.
     */
    init {
        debugServiceStatus()
        refreshCredentialsOnServiceReady()
    }

    /**
     * The returned Disposable is discarded, which the annotation silences; the subscription lives
     * as long as the subject.
     */
    @SuppressLint("CheckResult")
    private fun debugServiceStatus() {
        status.observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe { status ->

                val reason = if (status is OAuthStatus.Disconnected)
                    // Only a Disconnected status that carries a throwable gets a reason.
                    status.throwable?.let { getDisconnectedStatusReason(it) }
                else null

                // For example, an AuthorizationException with error "invalid_grant" and code 5
                // logs "Disconnected (reason: invalid_grant - 5) (cause: ...)".
                if (status is OAuthStatus.Disconnected && reason != null)
                    Timber.e(
                        status.javaClass.simpleName + " (reason: " + reason + ") (cause: " + status.throwable?.cause + ")"
                    )
                else Timber.e(status.javaClass.simpleName)

            }
    }

    /**
     * Formats an AuthorizationException as "error - code", or as the code alone when error is
     * null; any other throwable is formatted as its class name and message.
     */
    private fun getDisconnectedStatusReason(e: Throwable) =
        when (e) {
            is AuthorizationException -> {
                if (e.error != null)
                    e.error + " - " + e.code
                else e.code.toString()
            }

            else -> e.javaClass.simpleName + ": " + e.message
        }

    /**
     * Only an AuthorizationException moves the status to Disconnected; other errors are logged and
     * leave the status as it was, for example still Authenticating.
     */
    internal fun handleServiceError(e: Throwable) {
        when (e) {
            is AuthorizationException -> {
                status.onNext(OAuthStatus.Disconnected(e))
            }

            else -> {
                Timber.d(e, "Unexpected service error")
            }
        }
    }

    /**
     * Copies the device grant's user code, verification URIs and expiry into the Pending status
     * shown to the user.
     */
    internal fun mapDeviceAuthorizationResponseToPendingState(grant: DeviceGrant) =
        OAuthStatus.Pending(
            grant.code,
            grant.validationUri,
            grant.validationUriComplete,
            grant.expirationDate
        )

    /**
     * Publishes Discovering on subscribe and Discovered when discovery completes. toSingleDefault
     * turns the Completable into a Single, so the token request can be chained after it. A success
     * publishes Authenticated.
     */
    private fun refreshCredentialsOnServiceReady() {
        authProvider
            .discover()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { status.onNext(OAuthStatus.Discovering) }
            .doOnComplete { status.onNext(OAuthStatus.Discovered) }
            .toSingleDefault(Unit)
            .flatMap { getFreshTokens() }
            .subscribeBy(
                onError = {

                    Timber.w("Failed to refresh token (${it.javaClass.simpleName}: ${it.message})")

                    // Convert any exception to Disconnected and finalize logout
                    doDeviceLogout()

                }, onSuccess = { status.onNext(OAuthStatus.Authenticated(it)) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Cancels a running device grant through the provider and leaves the status unchanged.
     */
    fun cancelDeviceAuth() {
        authProvider
            .cancelDeviceGrant()
            .subscribe()
            .addTo(compositeDisposable)
    }

    fun currentStatus(): OAuthStatus? = status.value

    /**
     * Stored preferences are cleared only when revocation succeeds, but Disconnected is published
     * whether revocation succeeds or fails.
     */
    fun doDeviceLogout() {
        authProvider
            .revoke()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnComplete { preferencesService.clear() }
            .subscribeBy(
                onError = { status.onNext(OAuthStatus.Disconnected()) },
                onComplete = { status.onNext(OAuthStatus.Disconnected()) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Tokens are revoked before the browser step, and preferences are cleared only once the
     * end-session result comes back.
     */
    fun doLogout() {
        authProvider
            .logout()
            .flatMapSingle { intent -> authProvider.revoke().toSingleDefault(intent) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .flatMapSingle { intent ->
                Single.create<Boolean> { emitter ->
                    // Completes once the browser returns for the end-session request
                    val resultBlock: (Int, Int, Intent?) -> Boolean = { requestCode, _, _ ->
                        if (requestCode != END_SESSION_REQUEST_CODE) false
                        else {
                            // Returning true tells the caller the result was consumed; any other
                            // request code returns false so other handlers can take it.
                            emitter.onSuccess(true)
                            true
                        }
                    }
                    // The Single stays pending until the host launches this intent and passes the
                    // activity result to resultBlock.
                    status.onNext(
                        OAuthStatus.PendingBrowserLogout(
                            intent,
                            END_SESSION_REQUEST_CODE,
                            resultBlock
                        )
                    )
                }
            }
            .doOnSuccess { preferencesService.clear() }
            .map { OAuthStatus.Disconnected() }
            .subscribe({ status.onNext(it) }, { handleServiceError(it) })
            .addTo(compositeDisposable)
    }

    /**
     * Locale.ROOT keeps the logged expiry format independent of the device locale; a null expiry
     * is logged as the epoch.
     */
    fun getFreshTokens(): Single<AuthState> =
        authProvider.accessToken()
            .doOnSubscribe { Timber.e("Requesting valid access token") }
            .doOnSuccess {
                Timber.e(
                    "Obtained access token, valid until " + DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.MEDIUM,
                        Locale.ROOT
                    ).format(Date(it.accessTokenExpirationTime ?: 0L))
                )
            }

    /**
     * Returns false before any status has been emitted.
     */
    fun isAuthenticated(): Boolean {
        return status.value is OAuthStatus.Authenticated
    }

    /**
     * Publishes Authenticating and then PendingBrowser with request code 100; the chain completes
     * only after the host delivers the activity result.
     */
    fun requestAuth() {
        authProvider.login()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { status.onNext(OAuthStatus.Authenticating) }
            .flatMap { intent ->
                Maybe.create<AuthState> { emitter ->
                    // Handles the browser result for the login request
                    val resultBlock: (Int, Int, Intent?) -> Boolean = { requestCode, resultCode, data ->
                        if (requestCode != START_SESSION_REQUEST_CODE) false
                        else {
                            // A cancelled result or missing data becomes a USER_CANCELED_AUTH_FLOW
                            // error, which handleServiceError turns into Disconnected.
                            if (resultCode != Activity.RESULT_CANCELED && data != null)
                                authProvider.onLoginIntentResult(data)
                                    .observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .subscribeBy(
                                        onError = { emitter.onError(it) },
                                        onSuccess = { emitter.onSuccess(it) }
                                    )
                                    .addTo(compositeDisposable)
                            else emitter.onError(
                                AuthorizationException.fromTemplate(
                                    AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW,
                                    InterruptedException()
                                )
                            )
                            // For request code 100, true is returned whether login went on or was
                            // cancelled.
                            true
                        }
                    }
                    status.onNext(OAuthStatus.PendingBrowser(intent, START_SESSION_REQUEST_CODE, resultBlock))
                }
            }
            .map { OAuthStatus.Authenticated(it) }
            .subscribe({ status.onNext(it) }, { handleServiceError(it) })
            .addTo(compositeDisposable)
    }

    /**
     * Publishes Authenticating, then Pending with the user code, then polls the provider until it
     * yields an AuthState, which is published as Authenticated.
     */
    fun requestDeviceAuth() {
        authProvider
            .deviceGrant()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { status.onNext(OAuthStatus.Authenticating) }
            .map { mapDeviceAuthorizationResponseToPendingState(it) }
            .doOnSuccess { status.onNext(it) }
            .flatMap { authProvider.pollDeviceGrant() }
            .map { OAuthStatus.Authenticated(it) }
            .subscribe({ status.onNext(it) }, { handleServiceError(it) })
            .addTo(compositeDisposable)
    }

    fun status(): Observable<OAuthStatus> = status

    companion object {
        /**
         * These request codes match an activity result to the login request (100) or the
         * end-session request (911).
         */
        private const val START_SESSION_REQUEST_CODE = 100
        private const val END_SESSION_REQUEST_CODE = 911
    }
}
