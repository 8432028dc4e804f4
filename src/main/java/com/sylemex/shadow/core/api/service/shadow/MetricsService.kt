package com.sylemex.shadow.core.api.service.shadow

import com.sylemex.shadow.core.api.GapApiService
import com.sylemex.shadow.core.api.MetricsApiService
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Sends metrics to the log service. Once signed in to GAP, GAP names the log service's URL and
 * the token it takes; the metrics client reads both from [currentStatus].
 */
class MetricsService(
    shadowService: ShadowService,
    private val gapApiService: GapApiService,
    private val metricsApiService: MetricsApiService,
) {

    sealed class Status {
        object Unauthenticated : Status()
        class Authenticated(val logUrl: String?, val token: String?) : Status()
    }

    @Volatile
    var currentStatus: Status = Status.Unauthenticated
        private set

    init {
        shadowService.authStatus
            .switchMapSingle { status ->
                if (status is ShadowService.AuthStatus.Authenticated) logAuthorization()
                else Single.just(Status.Unauthenticated)
            }
            .subscribe { currentStatus = it }
    }

    private fun logAuthorization(): Single<Status> = gapApiService.getLogJwt()
        .subscribeOn(Schedulers.io())
        .map<Status> { Status.Authenticated(it.url, it.token) }
        .onErrorReturn {
            Timber.w("Failed to get the log token (${it.javaClass.simpleName}: ${it.message})")
            Status.Unauthenticated
        }

    /** Fire and forget: a failure is only logged. */
    fun sendData(data: Map<String, Any>) {
        metricsApiService.log(data)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.w("Failed to send metrics (${it.javaClass.simpleName}: ${it.message})") })
    }
}
