/*
 * Builds a Customer from identity data in the AuthState, then enriches it in two network stages
 * that run one after the other on the io scheduler: subscription status first, then the referral
 * coupon. Each stage flatMaps the current customer into a changed copy. On error, each stage logs
 * the failure and falls back to its upstream, so a failed call leaves fields unset instead of
 * ending the stream with an error.
 */
package com.sylemex.shadow.core.api.service.customer.cbp

import com.sylemex.shadow.core.api.service.customer.CustomerProvider
import com.sylemex.shadow.core.api.service.customer.cbp.models.Referral
import com.sylemex.shadow.core.api.service.customer.cbp.models.Subscription
import com.sylemex.shadow.core.api.service.customer.cbp.models.SubscriptionStatus
import com.sylemex.shadow.core.api.service.customer.models.Customer
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.email
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.firstName
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.uuid
import net.openid.appauth.AuthState
import timber.log.Timber
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable

class CbpCustomerProvider constructor(
    private val subscriptionApiService: SubscriptionApiService
) : CustomerProvider {

    override fun getCustomer(authState: AuthState): Flowable<Customer> {
        return Flowable.just(baseCustomer(authState))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .compose {
                // If status() fails, onErrorResumeNext subscribes to the upstream again, which
                // emits the base customer without the subscription flags applied.
                it.flatMap { customer ->
                    subscriptionApiService.status()
                        .map { withSubscription(customer, it) }.toFlowable()
                }.doOnError { Timber.d(it, "Failed to fetch subscription status") }
                    .onErrorResumeNext(it)
            }
            .compose {
                // Runs after the subscription stage so the copy keeps its flags. On failure it
                // resubscribes upstream, repeating that stage, and emits without coupon.
                it.flatMap { customer ->
                    subscriptionApiService.referral()
                        .map { withReferral(customer, it) }.toFlowable()
                }.doOnError { Timber.d(it, "Failed to fetch referral") }
                    .onErrorResumeNext(it)
            }
    }

    /**
     * Takes only the name, email and uuid from the AuthState; every other Customer property keeps
     * its default.
     */
    private fun baseCustomer(authState: AuthState): Customer {
        return Customer(
            firstName = authState.firstName(),
            email = authState.email(),
            uuid = authState.uuid()
        )
    }

    /**
     * CANCELLED or PAUSED sets isTerminated, NOTFOUND sets isNewcomer, and FUTURE sets
     * isWaitingForActivation; any other status sets all three to false.
     */
    private fun withSubscription(customer: Customer, subscription: Subscription): Customer {
        return customer.copy(
            isTerminated = subscription.status == SubscriptionStatus.CANCELLED ||
                subscription.status == SubscriptionStatus.PAUSED,

            isNewcomer = subscription.status == SubscriptionStatus.NOTFOUND,
            isWaitingForActivation = subscription.status == SubscriptionStatus.FUTURE
        )
    }

    /**
     * Puts referral.publicCoupon into coupon unchanged, with no check on its value.
     */
    private fun withReferral(customer: Customer, referral: Referral): Customer {
        return customer.copy(coupon = referral.publicCoupon)
    }
}
