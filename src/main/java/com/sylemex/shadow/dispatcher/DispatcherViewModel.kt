/*
 * Decides the start screen with three Rx subscriptions, each posting at most one state. Welcome
 * comes when auth reports Disconnected, Error when auth is Discovering once five seconds have
 * passed, and Ready when the customer stream emits a present value. Nothing cancels the other
 * streams after one fires, so the activity may get more than one state. All subscriptions share
 * one CompositeDisposable, cleared on each observeStatus call and disposed in onCleared.
 */
package com.sylemex.shadow.dispatcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DispatcherViewModel(
    private val authService: OAuthService,
    private val customerService: CustomerService
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val stateLiveData = MutableLiveData<DispatcherState>()

    val state: LiveData<DispatcherState>
        get() = stateLiveData

    // region Publics

    fun observeStatus() {
        // clear() cancels the previous run but keeps the container usable, unlike dispose().
        disposables.clear()

        // Resets the last value so a later observer does not replay an outdated routing state.
        stateLiveData.postValue(DispatcherState.IdleState)

        // When is disconnected should redirect to Welcome
        authService
            .status()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it is OAuthStatus.Disconnected }
            .take(1)
            .map { DispatcherState.WelcomeState }
            .subscribe(stateLiveData::postValue)
            .addTo(disposables)

        // After 5 seconds if is discovering means we have a connectivity problem
        Observable
            .combineLatest(
                authService.status(),
                Observable.timer(5, TimeUnit.SECONDS),
                BiFunction { status: OAuthStatus, _: Long -> status }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .ofType(OAuthStatus.Discovering::class.java)
            .take(1)
            .map { DispatcherState.ErrorState }
            .subscribe(stateLiveData::postValue)
            .addTo(disposables)

        // When customer is connected should redirect to Input Detection or Home
        customerService
            .status()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .filter { it.isPresent }
            .take(1)
            .map { DispatcherState.ReadyState }
            .subscribe(stateLiveData::postValue)
            .addTo(disposables)
    }

    // endregion

    // region ViewModel

    override fun onCleared() {
        // dispose() also makes the container dispose anything added later.
        disposables.dispose()
        super.onCleared()
    }

    // endregion

}
