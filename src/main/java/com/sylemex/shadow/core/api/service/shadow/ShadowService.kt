package com.sylemex.shadow.core.api.service.shadow

import com.sylemex.shadow.core.api.GapApiService
import com.sylemex.shadow.core.api.TinagApiService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.email
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.models.GapInfo
import com.sylemex.shadow.core.models.VmInfo
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.Component
import com.sylemex.shadow.core.utils.ServiceResponseError
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.ShadowException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.SerialDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import net.openid.appauth.AuthState
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The cloud PC. Signs in to GAP whenever the OAuth session is authenticated (the datacenter from
 * the directory by e-mail, then the GAP token), and starts, queues and stops the VM through GAP.
 */
class ShadowService(
    private val authService: OAuthService,
    private val tinagApiService: TinagApiService,
    private val gapApiService: GapApiService,
    private val preferencesService: PreferencesService,
) {

    sealed class AuthStatus {
        class Authenticating(val gapInfo: GapInfo) : AuthStatus()
        class Authenticated(val gapInfo: GapInfo, val token: String?) : AuthStatus()
        class Disconnected(val error: ShadowError? = null) : AuthStatus()
    }

    sealed class VmStatus {
        object Starting : VmStatus()
        class InQueue(val queueTimeMillis: Long) : VmStatus()
        class Started(val vmInfo: VmInfo) : VmStatus()
        object Stopping : VmStatus()
        class Stopped(val error: ShadowError? = null) : VmStatus()
    }

    private val authSubject = BehaviorSubject.createDefault<AuthStatus>(AuthStatus.Disconnected())
    private val vmSubject = BehaviorSubject.createDefault<VmStatus>(VmStatus.Stopped())
    private val vmRequest = SerialDisposable()
    private val compositeDisposable = CompositeDisposable()

    /** Replays the current status to each new subscriber. */
    val authStatus: Observable<AuthStatus>
        get() = authSubject

    /** Replays the current status to each new subscriber. */
    val vmStatus: Observable<VmStatus>
        get() = vmSubject

    /** GAP is reached through the datacenter's IPv4 URL instead of its default one. */
    var forceIPv4Fallback: Boolean
        get() = preferencesService.gapFallbackIpv4
        set(value) {
            preferencesService.gapFallbackIpv4 = value
        }

    init {
        subscribeToAuthService()
    }

    fun currentAuthStatus(): AuthStatus = authSubject.value!!

    fun currentVmStatus(): VmStatus = vmSubject.value!!

    private fun subscribeToAuthService() {
        authService.status()
            .filter { it is OAuthStatus.Authenticated || it is OAuthStatus.Disconnected }
            .switchMap { status ->
                if (status is OAuthStatus.Authenticated) signIn(status.authState)
                else Observable.just(AuthStatus.Disconnected())
            }
            .subscribe(authSubject::onNext)
            .addTo(compositeDisposable)
    }

    /**
     * Authenticating is published before the login request goes out, because the GAP client
     * takes its host from it.
     */
    private fun signIn(authState: AuthState): Observable<AuthStatus> =
        tinagApiService.datacenter(authState.email())
            .subscribeOn(Schedulers.io())
            .flatMapObservable { gapInfo ->
                gapApiService.login(mapOf(LOGIN_ACCESS_TOKEN to authState.accessToken.orEmpty()))
                    .map<AuthStatus> { AuthStatus.Authenticated(gapInfo, it.token) }
                    .toObservable()
                    .startWithItem(AuthStatus.Authenticating(gapInfo))
            }
            .onErrorReturn { AuthStatus.Disconnected(shadowError(it, ShadowError.GAP_AUTH_ERROR)) }

    /**
     * Starts the VM once signed in to GAP (waiting for a sign-in in progress) and reports it
     * Started with the address the client connects to.
     */
    fun start(sessionType: VmSessionType) {
        vmSubject.onNext(VmStatus.Starting)
        vmRequest.set(
            gapToken()
                .observeOn(Schedulers.io())
                .flatMap { token ->
                    gapApiService.start()
                        .retryWhen { whileStarting(it) }
                        .flatMap { gapApiService.getVmConfig().retryWhen { whileStarting(it) } }
                        .map { VmInfo(it.ip, it.port, sessionType, token, forceIPv4Fallback) }
                }
                .subscribe(
                    { vmSubject.onNext(VmStatus.Started(it)) },
                    { vmSubject.onNext(VmStatus.Stopped(shadowError(it, ShadowError.LAUNCHER_GAP_START_VM_ERROR))) }
                )
        )
    }

    /**
     * Stops the VM and reports it Stopped once GAP no longer has it running; with [restart], then
     * starts it again for the same session type.
     */
    fun shutdownVM(restart: Boolean) {
        val sessionType = (currentVmStatus() as? VmStatus.Started)?.vmInfo?.sessionType ?: VmSessionType.PRIMARY
        vmSubject.onNext(VmStatus.Stopping)
        vmRequest.set(
            gapApiService.stop()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { untilStopped() }
                .subscribe(
                    {
                        vmSubject.onNext(VmStatus.Stopped())
                        if (restart) start(sessionType)
                    },
                    { vmSubject.onNext(VmStatus.Stopped(shadowError(it, ShadowError.LAUNCHER_GAP_START_VM_ERROR))) }
                )
        )
    }

    /** The GAP token, or the sign-in error; waits while the sign-in is under way. */
    private fun gapToken(): Single<String> = authSubject
        .filter { it is AuthStatus.Authenticated || (it as? AuthStatus.Disconnected)?.error != null }
        .firstOrError()
        .map { status ->
            when (status) {
                is AuthStatus.Authenticated -> status.token.orEmpty()
                else -> throw ShadowException((status as AuthStatus.Disconnected).error!!)
            }
        }

    /** Retries while GAP has the VM queued or not up yet, reporting the queue time. */
    private fun whileStarting(errors: Flowable<Throwable>): Flowable<*> = errors.flatMap { error ->
        when (ServiceResponseError.valueOf((error as? HttpException)?.code() ?: 0)) {
            ServiceResponseError.WAITING_IN_QUEUE -> gapApiService.getQueueTime()
                .doOnSuccess { vmSubject.onNext(VmStatus.InQueue(it.wait * 1000L)) }
                .toFlowable()
                .delay(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
            ServiceResponseError.VM_NOT_STARTED_YET,
            ServiceResponseError.SHOULD_RETRY -> Flowable.timer(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
            else -> Flowable.error(error)
        }
    }

    /** Asks GAP for the VM's address until it answers that no VM is up. */
    private fun untilStopped(): Completable = gapApiService.getVmConfig()
        .repeatWhen { it.delay(RETRY_DELAY_SECONDS, TimeUnit.SECONDS) }
        .ignoreElements()
        .onErrorComplete { (it as? HttpException)?.code() == ServiceResponseError.VM_NOT_STARTED_YET.code }

    /** GAP's answer as the error shown to the user: an account refusal by its code, else [otherwise]. */
    private fun shadowError(error: Throwable, otherwise: ShadowError): ShadowError = when (error) {
        is ShadowException -> error.error
        is IOException -> ShadowError.GAP_NETWORK_ERROR
        is HttpException -> ShadowError.fromCodeAndComponent(error.code(), Component.AUTH)
            ?: if (error.code() == ServiceResponseError.NO_MORE_SLOTS.code) ShadowError.LAUNCHER_NO_MORE_GPU_SLOTS else otherwise
        else -> otherwise
    }

    companion object {
        private const val LOGIN_ACCESS_TOKEN = "access_token"
        private const val RETRY_DELAY_SECONDS = 5L
    }
}
