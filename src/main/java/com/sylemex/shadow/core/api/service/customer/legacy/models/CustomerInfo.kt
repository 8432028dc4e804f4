/*
 * Holds a customer's overall status and their list of subscriptions.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

data class CustomerInfo(val status: CustomerStatus, val subscriptions: List<CustomerSubscription>)
