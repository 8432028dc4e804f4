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
import ga.a
import ga.f
import ha.a_2
import i9.o_2
import i9.u_2
import ia.c_2
import net.openid.appauth.AuthState
import org.joda.time.DateTime
import timber.log.Timber

class CustomerService(
        private val authService: OAuthService,
        internal val subscriptionApiService: SubscriptionApiService,
        private val accountApiService: AccountApiService,
) {

    private val status = c_2.d0<Optional<Customer>>(1)
    private val paymentExpired = c_2.d0<PaymentMethodExpiredStatus>(1)
    private val compositeDisposable = l9.a_2()

    /**
     * This runs after the property initializers above, so status, paymentExpired and
     * compositeDisposable exist before any auth status is handled.
     */
    init {
        subscribeToAuthService()
    }

    private fun baseCustomer(authState: AuthState): Customer = Customer(
            authState.firstName(),
            authState.email(),
            authState.uuid()
    )

    /**
     * The customer is built in steps: auth fields, then subscription flags, then referral coupon.
     */
    private fun fetchCustomer(authState: AuthState): u_2<Customer> {
        return u_2.m(baseCustomer(authState))
                .v(a_2.b())
                .o(a_2.b())
                .c {
                    // On failure, fall back to the customer as it was before this step
                    it.k { customer ->
                        subscriptionApiService.status().n { subscription ->
                            withSubscription(customer, subscription)
                        }
                    }.f { error ->
                        Timber.d(error, "Failed to fetch subscription status")
                    }.p(it)
                }.c {
                    // This uses the same fallback, so a referral failure keeps the subscription
                    // flags set by the previous step.
                    it.k { customer ->
                        subscriptionApiService.referral().n { referral ->
                            withReferral(customer, referral)
                        }
                    }.f { error ->
                        Timber.d(error, "Failed to fetch referral")
                    }.p(it)
                }
    }

    private fun fetchPaymentMethodStatus() {
        accountApiService.paymentState()
                .v(a_2.b())
                .o(a_2.b())
                .n { paymentState ->
                    val primaryPaymentState = paymentState.firstOrNull { paymentMethod ->
                        return@firstOrNull (paymentMethod.card != null) && paymentMethod.isPrimary
                    }

                    if (primaryPaymentState != null) {
                        val currentDatePair = DateTime.E().run { w() to y() }
                        val currentMonth = currentDatePair.first
                        val currentYear = currentDatePair.second

                        // The card cannot be null here, because the match above required it.
                        val (expiryMonth, expiryYear) = primaryPaymentState.card!!.let {
                            it.expiryMonth to it.expiryYear
                        }
                        val expiryDate = DateTime().K(expiryYear, expiryMonth, 1)

                        // The same-month check comes first. A card with expiryMonth 3, checked in
                        // month 3 of the same year, gives WILL_EXPIRE before the second check is
                        // reached.
                        when {
                            (expiryMonth == currentMonth && expiryYear == currentYear) -> PaymentMethodExpiredStatus.WILL_EXPIRE
                            expiryDate.t() -> PaymentMethodExpiredStatus.EXPIRED
                            else -> PaymentMethodExpiredStatus.NOT_EXPIRED
                        }
                    } else {
                        // With no primary card there is nothing to expire.
                        PaymentMethodExpiredStatus.NOT_EXPIRED
                    }
                }
                .f(
                        { Timber.d(it, "Failed to fetch payment state") },
                        paymentExpired::c
                ).a(compositeDisposable)
    }

    private fun subscribeToAuthService() {
        authService
                .status()
                .V(a_2.b())
                .I(a_2.b())
                .x { it is OAuthStatus.Authenticated || it is OAuthStatus.Disconnected }
                .y { status ->
                    if (status is OAuthStatus.Authenticated) {
                        // The payment state is fetched again on every Authenticated status, apart
                        // from the customer chain, and its failure is only logged.
                        fetchPaymentMethodStatus()
                        fetchCustomer(status.authState)
                            .n { Optional.of(it) }
                            .y() as o_2<Optional<Customer>>
                    } else {
                        // A disconnect publishes an empty Optional, so subscribers see the
                        // customer cleared.
                        o_2.G(Optional.empty())
                    }
                }
                .R { this.status.c(it) }
                .a(compositeDisposable)
    }

    /**
     * Only publicCoupon changes; all other customer fields are kept.
     */
    internal fun withReferral(customer: Customer, referral: Referral) = customer.copy(
            publicCoupon = referral.publicCoupon
    )

    /**
     * CANCELLED and PAUSED share one flag; any other status not named here leaves all three flags
     * false.
     */
    internal fun withSubscription(customer: Customer, subscription: Subscription) = customer.copy(
            isCancelledOrPaused = (subscription.status == SubscriptionStatus.CANCELLED) || (subscription.status == SubscriptionStatus.PAUSED),
            isNotFound = subscription.status == SubscriptionStatus.NOTFOUND,
            isFuture = subscription.status == SubscriptionStatus.FUTURE
    )

    val customer: Customer?
        get() = status.e0()?.get()

    fun paymentMethodExpired(): o_2<PaymentMethodExpiredStatus> = paymentExpired

    fun status(): o_2<Optional<Customer>> = status
}
