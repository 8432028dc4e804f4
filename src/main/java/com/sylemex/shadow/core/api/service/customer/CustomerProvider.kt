/*
 * Contract that turns an AuthState into a Flowable stream of Customer values.
 */
package com.sylemex.shadow.core.api.service.customer

import com.sylemex.shadow.core.api.service.customer.models.Customer
import net.openid.appauth.AuthState
import io.reactivex.Flowable

interface CustomerProvider {
    fun getCustomer(authState: AuthState): Flowable<Customer>
}
