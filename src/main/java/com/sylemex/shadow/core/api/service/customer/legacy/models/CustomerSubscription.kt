/*
 * Pairs a subscription's lifecycle state with its payment state.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

data class CustomerSubscription(val status: CustomerSubscriptionStatus,
                                val paymentStatus: CustomerSubscriptionPaymentStatus) {
    /**
     * True only for UNPAID on a subscription that is not terminated, so PAST_DUE does not count
     * here.
     */
    fun unpaid() =
        status != CustomerSubscriptionStatus.TERMINATED && paymentStatus == CustomerSubscriptionPaymentStatus.UNPAID
}
