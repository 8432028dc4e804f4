/*
 * Builds a Customer from AuthState data, then adds a termination flag from the customer service
 * and a coupon code from the discount service. Both steps run on the io scheduler in that order. A
 * failing step is logged and skipped, so a Customer is still emitted with less data. The result is
 * a one-element Flowable.
 */
package com.sylemex.shadow.core.api.service.customer.legacy

import com.sylemex.shadow.core.api.service.customer.CustomerProvider
import com.sylemex.shadow.core.api.service.customer.legacy.models.CustomerInfo
import com.sylemex.shadow.core.api.service.customer.legacy.models.CustomerStatus
import com.sylemex.shadow.core.api.service.customer.legacy.models.DiscountCoupon
import com.sylemex.shadow.core.api.service.customer.models.Customer
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.email
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.firstName
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.uuid
import net.openid.appauth.AuthState
import timber.log.Timber
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import io.reactivex.Single

class LegacyCustomerProvider(
    private val customerApiService: CustomerApiService,
    private val discountApiService: DiscountApiService
): CustomerProvider {

    /**
     * First name, email and uuid are read through the AuthState extension functions.
     */
    private fun baseCustomer(authState: AuthState): Customer {
        return Customer(
            firstName = authState.firstName(),
            email = authState.email(),
            uuid = authState.uuid()
        )
    }

    private fun withCoupon(customer: Customer, coupon: DiscountCoupon): Customer {
        return customer.copy(coupon = coupon.code)
    }

    private fun withCustomerInfo(customer: Customer, info: CustomerInfo): Customer {
        // Any status other than TERMINATED counts as not terminated.
        return customer.copy(
            isTerminated = info.status == CustomerStatus.TERMINATED
        )
    }

    /**
     * baseCustomer runs as soon as getCustomer is called, not at subscription, because its result
     * is passed straight to Single.just.
     */
    override fun getCustomer(authState: AuthState): Flowable<Customer> = Single.just(
        baseCustomer(authState))
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .compose { o ->
            o.flatMap { customer ->
                customerApiService.customer()
                    .map { withCustomerInfo(customer, it) }
            }.doOnError {
                Timber.d(it, "Failed to fetch customer info")
            }.onErrorResumeNext(o) // Ignore errors
        }.compose { o ->
            o.flatMap { customer ->
                // Discount coupon
                authState.uuid()?.let {
                    discountApiService.coupon(it)
                        .map { withCoupon(customer, it) }
                } ?: Single.just(customer)
            }.doOnError {
                Timber.d(it, "Failed to fetch discount coupon")
            }.onErrorResumeNext(o) // Ignore errors
        }.toFlowable()
}
