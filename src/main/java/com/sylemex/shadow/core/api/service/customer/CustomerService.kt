/*
 * Publishes the signed-in customer's profile and the expiry status of their payment card as
 * replayed streams, driven by the OAuth status stream. On each Authenticated status it builds a
 * customer from the auth state, adds subscription flags and the referral coupon, and separately
 * classifies the primary card's expiry. On Disconnected it publishes an empty customer. The auth
 * subscription starts in the constructor, so results appear without any call from outside.
 */
package com.sylemex.shadow.core.api.service.customer

import com.sylemex.shadow.core.api.service.customer.cbp.AccountApiService
import com.sylemex.shadow.core.api.service.customer.cbp.SubscriptionApiService
import com.sylemex.shadow.core.api.service.customer.cbp.models.Referral
import com.sylemex.shadow.core.api.service.customer.cbp.models.Subscription
import com.sylemex.shadow.core.api.service.customer.cbp.models.SubscriptionStatus
import com.sylemex.shadow.core.api.service.customer.models.Customer
import com.sylemex.shadow.core.api.service.customer.models.PaymentMethodExpiredStatus
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.email
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.firstName
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.uuid
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.utils.Optional
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject
import net.openid.appauth.AuthState
import org.joda.time.DateTime
import timber.log.Timber

class CustomerService(
        private val authService: OAuthService,
        internal val subscriptionApiService: SubscriptionApiService,
        private val accountApiService: AccountApiService,
) {

    /**
     * Keeps only the latest customer, which is empty after a disconnect; there is no value at all
     * before the first Authenticated or Disconnected status.
     */
    private val status = ReplaySubject.createWithSize<Optional<Customer>>(1)
    /**
     * Keeps only the latest expiry result; a failed payment-state request emits nothing here.
     */
    private val paymentExpired = ReplaySubject.createWithSize<PaymentMethodExpiredStatus>(1)
    private val compositeDisposable = CompositeDisposable()

    init {
        subscribeToAuthService()
    }

    private fun baseCustomer(authState: AuthState): Customer = Customer(
            authState.firstName(),
            authState.email(),
            authState.uuid()
    )

    /**
     * Enriches the auth-state customer in two steps, subscription then referral, and a failed step
     * passes its input through, so these calls never fail the Single. The second fallback
     * resubscribes its whole upstream, so a failed referral request repeats the subscription
     * status request.
     */
    private fun fetchCustomer(authState: AuthState): Single<Customer> {
        return Single.just(baseCustomer(authState))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose {
                    // On failure, fall back to the customer as it was before this step
                    it.flatMap { customer ->
                        subscriptionApiService.status().map { subscription ->
                            withSubscription(customer, subscription)
                        }
                    }.doOnError { error ->
                        Timber.d(error, "Failed to fetch subscription status")
                    }.onErrorResumeWith(it)
                }.compose {
                    it.flatMap { customer ->
                        subscriptionApiService.referral().map { referral ->
                            withReferral(customer, referral)
                        }
                    }.doOnError { error ->
                        Timber.d(error, "Failed to fetch referral")
                    }.onErrorResumeWith(it)
                }
    }

    /**
     * Its subscription goes into the composite disposable, so the switchMap in
     * subscribeToAuthService does not cancel it when a newer status arrives.
     */
    private fun fetchPaymentMethodStatus() {
        accountApiService.paymentState()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { paymentState ->
                    val primaryPaymentState = paymentState.firstOrNull { paymentMethod ->
                        return@firstOrNull (paymentMethod.card != null) && paymentMethod.isPrimary
                    }

                    // Only the first method that has a card and is primary counts; without one,
                    // the result is NOT_EXPIRED.
                    if (primaryPaymentState != null) {
                        val currentDatePair = DateTime.now().run { monthOfYear to year }
                        val currentMonth = currentDatePair.first
                        val currentYear = currentDatePair.second

                        val (expiryMonth, expiryYear) = primaryPaymentState.card!!.let {
                            it.expiryMonth to it.expiryYear
                        }
                        // This is day 1 of the expiry month at the current time of day. For
                        // example, if now is in month 3 of year Y, an expiry of 3/Y gives
                        // WILL_EXPIRE, 2/Y gives EXPIRED and 4/Y gives NOT_EXPIRED.
                        val expiryDate = DateTime().withDate(expiryYear, expiryMonth, 1)

                        // The same-month check must come first, because day 1 of the current month
                        // is already before now and would otherwise count as EXPIRED.
                        when {
                            (expiryMonth == currentMonth && expiryYear == currentYear) -> PaymentMethodExpiredStatus.WILL_EXPIRE
                            expiryDate.isBeforeNow -> PaymentMethodExpiredStatus.EXPIRED
                            else -> PaymentMethodExpiredStatus.NOT_EXPIRED
                        }
                    } else {
                        PaymentMethodExpiredStatus.NOT_EXPIRED
                    }
                }
                .subscribeBy(
                        { Timber.d(it, "Failed to fetch payment state") },
                        paymentExpired::onNext
                ).addTo(compositeDisposable)
    }

    /**
     * Statuses other than Authenticated and Disconnected are dropped, so they leave the last
     * published customer in place. switchMap discards a customer fetch that is still running when
     * a newer status arrives.
     */
    private fun subscribeToAuthService() {
        authService
                .status()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .filter { it is OAuthStatus.Authenticated || it is OAuthStatus.Disconnected }
                .switchMap { status ->
                    if (status is OAuthStatus.Authenticated) {
                        fetchPaymentMethodStatus()
                        fetchCustomer(status.authState)
                            .map { Optional.of(it) }
                            .toObservable()
                    } else {
                        // An empty Optional lets subscribers see the sign-out.
                        Observable.just(Optional.empty())
                    }
                }
                .subscribe { this.status.onNext(it) }
                .addTo(compositeDisposable)
    }

    /**
     * Only the coupon changes; all other customer fields are kept.
     */
    internal fun withReferral(customer: Customer, referral: Referral) = customer.copy(
            coupon = referral.publicCoupon
    )

    /**
     * At most one flag is true for a given status; any status other than CANCELLED, PAUSED,
     * NOTFOUND or FUTURE clears all three.
     */
    internal fun withSubscription(customer: Customer, subscription: Subscription) = customer.copy(
            isTerminated = (subscription.status == SubscriptionStatus.CANCELLED) || (subscription.status == SubscriptionStatus.PAUSED),
            isNewcomer = subscription.status == SubscriptionStatus.NOTFOUND,
            isWaitingForActivation = subscription.status == SubscriptionStatus.FUTURE
    )

    /**
     * This is null before any status has been published; otherwise it reads the latest replayed
     * Optional.
     */
    val customer: Customer?
        get() = status.value?.get()

    fun paymentMethodExpired(): Observable<PaymentMethodExpiredStatus> = paymentExpired

    fun status(): Observable<Optional<Customer>> = status
}
