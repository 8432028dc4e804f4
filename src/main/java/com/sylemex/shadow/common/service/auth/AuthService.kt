/*
 * Runs a two-step SSO sign-in and publishes its progress as a Status stream. login cancels any
 * running request, emits Loading, and calls the SSO login endpoint on the io scheduler. A
 * successful login stores the account with its returned token, and that token is then exchanged
 * through ssoAuth for a game-service id, after which LoggedIn is emitted. Responses that fail or
 * carry no result emit Error directly, while thrown errors are written to errorSubject before the
 * account is reset. observeAccount, subscribed from init, turns a missing account into Error
 * carrying that recorded error.
 */
package com.sylemex.shadow.common.service.auth

import android.annotation.SuppressLint
import android.content.Context
import com.sylemex.shadow.core.data.api.SsoApiService
import com.sylemex.shadow.core.util.AccountOptional
import com.sylemex.shadow.common.service.api.model.SsoAuth
import com.sylemex.shadow.common.service.api.model.SsoLogin
import com.sylemex.shadow.common.service.api.model.base.SsoResponse
import com.sylemex.shadow.onboarding.login.LoginActivity
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import retrofit2.HttpException

class AuthService(
    private val context: Context,
    private val accountService: AccountService,
    private val ssoApiService: SsoApiService
) {
    interface Status {
        class Idle : Status
        class Loading : Status
        class LoggedIn : Status
        class Error(val error: Throwable? = null) : Status
    }

    companion object {
        class UnsuccessfulResponseException : Exception()
        class BadCredentialsException : Exception()
    }

    private val statusSubject = BehaviorSubject.createDefault<Status>(Status.Idle())
    /**
     * Holds the most recent failure cause, or an empty value when failLogin gets no throwable; it
     * is read only when the account stream reports no account.
     */
    private val errorSubject = BehaviorSubject.createDefault<AccountOptional<Throwable?>>(AccountOptional.empty())
    private val disposables = CompositeDisposable()

    /**
     * Late subscribers get the latest status at once, and one upstream subscription is shared
     * while at least one subscriber remains.
     */
    val status: Observable<Status> = statusSubject.replay(1).refCount()

    init {
        observeAccount()
    }

    // When the account goes away, open the login screen and publish the last known error
    @SuppressLint("CheckResult")
    private fun observeAccount() {
        accountService.account
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.isPresent }
            .filter { !it }
            .withLatestFrom(errorSubject, BiFunction<Boolean, AccountOptional<Throwable?>, AccountOptional<Throwable?>> { _, t2 -> t2 })
            .doOnNext { LoginActivity.start(context) }
            .map { Status.Error(if (it.isPresent) it.get() else null) }
            .subscribe {
                statusSubject.onNext(it)
            }
    }

    fun loginWithSavedCredentials() {
        // If no credentials are stored nothing happens and the status stays unchanged; otherwise
        // the stored token is passed to login in the password position.
        accountService.credentials()?.let { (email, token) -> login(email, token) }
    }

    fun login(email: String, password: String) {
        // clear disposes any in-flight request but keeps the container usable, so at most one
        // login chain stays active.
        disposables.clear()
        statusSubject.onNext(Status.Loading())
        disposables.add(requestSsoLogin(email, password))
    }

    fun failLogin(e: Throwable? = null) {
        disposables.clear()
        // The error is recorded before the reset so that an account-absence signal arriving
        // afterwards pairs with this error and not an older one.
        errorSubject.onNext(AccountOptional.ofNullable(e))
        accountService.reset()
    }

    private fun handleAuthFailure(e: Throwable) {
        // For example, HTTP 403 or 404 becomes BadCredentialsException, HTTP 500 is kept as is,
        // and any non-HTTP error passes through unchanged via the elvis fallback.
        val exception = (e as? HttpException)?.code()?.let {
            if (it != 403 && it != 404) {
                e
            }
            else {
                BadCredentialsException()
            }
        } ?: e
        errorSubject.onNext(AccountOptional.of(exception))
        accountService.reset()
    }

    fun requestPasswordReset(email: String): Completable {
        return ssoApiService.requestPasswordReset(email)
    }

    private fun requestSsoLogin(email: String, password: String): Disposable {
        return ssoApiService.login(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSuccess { handleSsoLogin(email, password, it) }
            .flatMapMaybe { response -> response.result?.token?.let { Maybe.just(it) } ?: Maybe.empty() }
            .flatMapSingleElement { ssoApiService.ssoAuth(it) }
            .subscribe(
                { handleAuthResponse(it) },
                { handleAuthFailure(it) }
            )
    }

    private fun handleSsoLogin(email: String, password: String, response: SsoResponse<SsoLogin>) {
        dispatchResponse(response) { accountService.addAccount(email, password, it.token, "SSO_TOKEN") }
    }

    private fun handleAuthResponse(response: SsoResponse<SsoAuth>) {
        dispatchResponse(response) {
            accountService.setAuthToken("GAME_SERVICE_TOKEN", it.uuid)
            // Stores the text "true" or "false" depending on whether the badges include INSIDER.
            accountService.setProperty("sso_insider", it.badges.contains("INSIDER").toString())
            statusSubject.onNext(Status.LoggedIn())
        }
    }

    /**
     * Both failure branches emit Error without touching errorSubject or resetting the account, so
     * this path does not trigger observeAccount.
     */
    private fun <T : Any?> dispatchResponse(response: SsoResponse<T>, onResult: (T) -> Unit) {
        if (!response.success) {
            statusSubject.onNext(Status.Error(UnsuccessfulResponseException()))
            disposables.clear()
        }
        else if (response.result == null) {
            statusSubject.onNext(Status.Error(UnsuccessfulResponseException()))
            disposables.clear()
        }
        else {
            response.result?.let { onResult(it) }
        }
    }
}
