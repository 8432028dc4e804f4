/*
 * Runs the remote VM's lifecycle and publishes it as one status stream. A logged-in account drives
 * a chain of calls: it fetches the gap URL, gets a token and opens a session, then emits
 * Transitional. observeIdleStatus reacts to the switch into the Transitional family by calling
 * start(), which leads to subscribeStatus and ends in Ready. Leaving that family clears every
 * pending start, stop and poll call. HTTP failures are mapped to login actions, to retries or to
 * the approval screen.
 */
package com.sylemex.shadow.common.service.shadow

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import com.sylemex.shadow.common.service.api.model.Token
import com.sylemex.shadow.common.service.api.model.VmConfig
import com.sylemex.shadow.common.service.auth.AccountService
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadow.core.network.api.GapApiService
import com.sylemex.shadow.core.network.api.TinagApiService
import com.sylemex.shadow.core.util.Optional
import com.sylemex.shadow.core.util.prefs.SharedPrefHelper
import com.sylemex.shadow.onboarding.approval.ApprovalCodeActivity
import com.sylemex.shadowcloudgaming.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class ShadowService(
        private val context: Context,
        private val preferences: SharedPrefHelper,
        private val tinagApiService: TinagApiService,
        private val gapApiService: GapApiService,
        private val authService: AuthService,
        private val accountService: AccountService
) {
    /**
     * Seeded with Idle, so the `value!!` reads below cannot meet a null.
     */
    private val internalStatus = BehaviorSubject.createDefault<Status>(Status.Idle())
    /**
     * Holds only the start, stop and poll requests, so that one clear cancels them. The init
     * subscriptions are not added here and last as long as the service.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shares one upstream subscription among all observers and replays the latest status to each
     * new one.
     */
    val status: Observable<Status> = internalStatus.replay(1).refCount()

    init {
        observeAuthStatus()
        initGapSession()
        observeApprovalRequests()
        observeIdleStatus()
    }

    @SuppressLint("CheckResult")
    private fun initGapSession() {
        val credentials = accountService
            .observeAccount()
            .filter(Optional<Account>::isPresent)
            .map(Optional<Account>::get)
            .map(accountService::getCredentials)

        // combineLatest re-emits whenever the account or the auth status changes, and the filter
        // lets through only the logged-in pairs. switchMap drops any steps still running from an
        // earlier pair. Each step reports its error and then resumes empty, so one failed login
        // does not end the outer chain. The password is sent Base64-encoded, and the token is
        // saved as user data before the session opens.
        Observable.combineLatest(
                credentials,
                authService.status,
                BiFunction { credentials: Pair<String, String>, authStatus: AuthService.Status ->
                    credentials to (authStatus is AuthService.Status.LoggedIn)
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter { it.second }
            .map { it.first }
            .doOnNext {
                // Authenticating is not Transitional, so observeIdleStatus clears any VM work that
                // is in flight.
                internalStatus.onNext(Status.Authenticating())
            }
            .switchMap { (email, password) ->
                tinagApiService.getGapUrl(email)
                    .doOnSuccess { url ->
                        val key = context.getString(R.string.pref_key_gap_url)
                        // The gap URL is saved before the token request is made.
                        preferences.putString(key, url.url)
                    }
                    .toObservable()
                    .doOnError(::handleServiceFailure)
                    .onErrorResumeNext(Observable.empty())
                    .map { email to password }
            }
            .switchMap { (email, password) ->
                gapApiService.getToken(email, Base64.encodeToString(password.toByteArray(), Base64.DEFAULT))
                    .toObservable()
                    .doOnError(::handleServiceFailure)
                    .onErrorResumeNext(Observable.empty<Token>())
            }
            .doOnNext { accountService.setUserData("GAP_TOKEN", it.token) }
            .switchMap { token ->
                gapApiService.openSession()
                    .toObservable()
                    .map { token }
                    .doOnError(::handleServiceFailure)
                    .onErrorResumeNext(Observable.empty<Token>())
            }
            .map<Status> { Status.Transitional() }
            .subscribe(internalStatus::onNext, ::handleServiceFailure)
    }

    /**
     * Polls the VM config until the VM is reachable, then emits Ready with the address to use.
     */
    private fun subscribeStatus() {
        // Stops a second poll from starting while one is already loading.
        if (internalStatus.value!! is Status.Loading) return
        // If a stop is underway, this turns it into a stop that reconnects afterwards, instead of
        // polling.
        if (internalStatus.value!! is Status.Stopping) {
            stop(true)
            return
        }
        internalStatus.onNext(Status.Loading())
        disposables.add(gapApiService.getVmConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .retryWhen {
                // A retryable HTTP error waits 5 seconds and resubscribes to getVmConfig. Any
                // other error ends the chain.
                it.flatMap { throwable ->
                    if (isRetryableError(throwable)) {
                        Flowable.timer(5, TimeUnit.SECONDS)
                    } else {
                        Flowable.error<Long>(throwable)
                    }
                }
            }
            .map {
                // Falls back to the NAT64 address when the VM is not reachable directly
                try {
                    val socket = Socket()
                    // Probes port + 7001 with a 5000 ms timeout. For example, port 8000 is probed
                    // on 15001.
                    socket.connect(InetSocketAddress(it.ip, it.port + 7001), 5000)
                    socket.close()
                    it
                } catch (e: Exception) {
                    // Any probe failure keeps the alias and the port and puts the NAT64 prefix in
                    // front of the IPv4 address.
                    VmConfig(it.alias, "64:ff9b::${it.ip}", it.port)
                }
            }
            .map<Status> { Status.Ready(it) }
            .subscribe(internalStatus::onNext) { throwable ->
                if (isRetryableError(throwable)) {
                    // A retryable error sends the flow back through start(), which requests the VM
                    // again.
                    start()
                } else {
                    handleServiceFailure(throwable)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun observeIdleStatus() {
        // distinctUntilChanged means that start() runs only on the switch into the Transitional
        // family. Moving from Starting to Loading to Ready does not trigger it again, while Idle,
        // Failed, Authenticating or ValidationRequired clear the disposables.
        internalStatus
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it is Status.Transitional }
            .distinctUntilChanged()
            .subscribe {
                if (it)
                    start()
                else
                    disposables.clear()
            }
    }

    @SuppressLint("CheckResult")
    private fun observeAuthStatus() {
        authService.status
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                // Failed carries no cause here. Since it is not Transitional, any VM work is
                // cancelled.
                if (it is AuthService.Status.Error)
                    internalStatus.onNext(Status.Failed())
            }
    }

    @SuppressLint("CheckResult")
    private fun observeApprovalRequests() {
        // Opens the approval screen on the main thread each time ValidationRequired is emitted.
        internalStatus
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .ofType(ShadowService.Status.ValidationRequired::class.java)
            .subscribe {
                ApprovalCodeActivity.start(context)
            }
    }

    fun start() {
        // A start during a stop cancels the stop's work and polls with reconnect set to true. The
        // restart happens once the VM reports it is down.
        if (internalStatus.value!! is Status.Stopping) {
            disposables.clear()
            pollStatus(true)
            return
        }
        // Starting is already Transitional, so emitting it does not call start() again.
        internalStatus.onNext(Status.Starting())
        disposables.add(
            gapApiService.start()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ subscribeStatus() }, ::handleServiceFailure)
        )
    }

    /**
     * Lazy: nothing is sent until the caller subscribes. On success, Transitional follows
     * ValidationRequired, which makes observeIdleStatus call start().
     */
    fun approve(code: String): Completable = gapApiService
        .approval(code)
        .doOnSuccess { internalStatus.onNext(Status.Transitional()) }
        .ignoreElement()

    fun stop(reconnect: Boolean) {
        // Stopping is Transitional, so pending work is not cleared when it is emitted.
        internalStatus.onNext(Status.Stopping())
        disposables.add(gapApiService.stop()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ pollStatus(reconnect) }, ::handleServiceFailure))
    }

    /**
     * Calls getVmConfig again 5 seconds after each success and ignores the results. A retryable
     * error ends the loop and is read as a sign that the VM has stopped.
     */
    private fun pollStatus(reconnect: Boolean) {
        disposables.add(gapApiService.getVmConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .repeatWhen { it.delay(5, TimeUnit.SECONDS ) }
            .subscribe({

            }) { throwable ->
                if (isRetryableError(throwable)) {
                    if (reconnect) {
                        // Reconnecting keeps the status Transitional, and because it is not
                        // Stopping, start() goes ahead.
                        internalStatus.onNext(Status.Reconnecting())
                        start()
                    } else {
                        // Idle leaves the Transitional family and clears the disposables.
                        internalStatus.onNext(Status.Idle())
                    }
                } else {
                    handleServiceFailure(throwable)
                }
            })
    }

    private fun handleServiceFailure(throwable: Throwable) {
        if (throwable is HttpException) {
            handleHttpError(throwable)
        } else {
            // Failures that are not HTTP errors keep their cause for observers.
            internalStatus.onNext(Status.Failed(throwable))
        }
    }

    private fun handleHttpError(throwable: HttpException) {
        // BAD_TOKEN and SESSION_EXPIRED log in again with the saved credentials. Codes without a
        // branch, such as 469–472, UNKNOWN and unmatched codes, become
        // UndocumentedShadowServiceException wrapping the HTTP error.
        when (ErrorCode.fromCode(throwable.code())) {
            ErrorCode.BAD_REQUEST -> authService.failLogin(ShadowServiceException(ErrorCode.BAD_REQUEST))
            ErrorCode.BAD_PARAMETERS -> authService.failLogin(ShadowServiceException(ErrorCode.BAD_PARAMETERS))
            ErrorCode.BAD_TOKEN -> authService.loginWithSavedCredentials()
            ErrorCode.SESSION_EXPIRED -> authService.loginWithSavedCredentials()
            ErrorCode.USER_TEMPORARILY_BANNED -> authService.failLogin(ShadowServiceException(ErrorCode.USER_TEMPORARILY_BANNED))
            ErrorCode.USER_DEACTIVATED -> authService.failLogin(ShadowServiceException(ErrorCode.USER_DEACTIVATED))
            ErrorCode.TOO_MANY_REQUESTS -> authService.failLogin(ShadowServiceException(ErrorCode.TOO_MANY_REQUESTS))
            ErrorCode.NOT_ACTIVATED -> authService.failLogin(ShadowServiceException(ErrorCode.NOT_ACTIVATED))
            ErrorCode.VALIDATION_REQUIRED -> internalStatus.onNext(Status.ValidationRequired())
            else -> authService.failLogin(UndocumentedShadowServiceException(throwable))
        }
    }

    /**
     * Returns true only for 404 (BAD_TOKEN) and 469–472. For example, 470 maps to
     * VM_NOT_STARTED_YET, which gives true, so subscribeStatus waits 5 seconds and tries again.
     * Errors that are not HTTP errors are never retried.
     */
    private fun isRetryableError(throwable: Throwable) = if (throwable is HttpException) {
        when (ErrorCode.fromCode(throwable.code())) {
            ErrorCode.BAD_REQUEST -> false
            ErrorCode.BAD_PARAMETERS -> false
            ErrorCode.BAD_TOKEN -> true
            ErrorCode.SESSION_EXPIRED -> false
            ErrorCode.USER_TEMPORARILY_BANNED -> false
            ErrorCode.USER_DEACTIVATED -> false
            ErrorCode.TOO_MANY_REQUESTS -> false
            ErrorCode.NOT_ACTIVATED -> false
            ErrorCode.VALIDATION_REQUIRED -> false
            ErrorCode.NOT_ENOUGH_FREE_VM -> true
            ErrorCode.VM_NOT_STARTED_YET -> true
            ErrorCode.SHOULD_RETRY -> true
            ErrorCode.VM_HAS_NOT_SLOT -> true
            ErrorCode.UNKNOWN -> false
        }
    } else {
        false
    }

    interface Status {
        class Idle : Status
        /**
         * Open, so that Loading, Ready, Starting, Reconnecting and Stopping all count as
         * Transitional in observeIdleStatus. The plain instance is emitted as the trigger to
         * start.
         */
        open class Transitional : Status
        class Authenticating : Status
        class Loading : Transitional()
        class Failed(val cause: Throwable? = null) : Status
        class Ready(val vmConfig: VmConfig) : Transitional()
        class Starting : Transitional()
        class Reconnecting : Transitional()
        class Stopping : Transitional()
        class ValidationRequired : Status
    }

    enum class ErrorCode(val code: Int) {
        BAD_REQUEST(400),
        SESSION_EXPIRED(401),
        BAD_PARAMETERS(403),
        BAD_TOKEN(404),
        VALIDATION_REQUIRED(412),
        USER_TEMPORARILY_BANNED(423),
        TOO_MANY_REQUESTS(429),
        NOT_ACTIVATED(467),
        USER_DEACTIVATED(468),
        NOT_ENOUGH_FREE_VM(469),
        VM_NOT_STARTED_YET(470),
        SHOULD_RETRY(471),
        VM_HAS_NOT_SLOT(472),
        UNKNOWN(0);

        companion object {
            /**
             * Linear search by HTTP code. An unmatched code such as 500 falls back to UNKNOWN.
             */
            fun fromCode(code: Int) = ErrorCode.values().find { code == it.code } ?: UNKNOWN
        }
    }

    companion object {
        /**
         * Carries the mapped ErrorCode to AuthService.failLogin.
         */
        class ShadowServiceException(val error: ErrorCode) : Exception()
        class UndocumentedShadowServiceException(cause: Throwable) : Exception(cause)
    }
}
