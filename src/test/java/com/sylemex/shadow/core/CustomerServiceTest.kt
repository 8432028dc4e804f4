/*
 * Tests how CustomerService builds the signed-in customer. The account seeded in AccountStandIn
 * decides what sign-in returns. The customer joins the ID token's name, email and subject with
 * subscription data, and the status stream empties again at device logout. A second test calls
 * withSubscription directly to map each subscription status to three flags. A third signs in once
 * per card set to see which expiry status the payment stream emits. Each test builds its own graph
 * and closes it afterwards.
 */
package com.sylemex.shadow.core

import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.customer.cbp.models.Subscription
import com.sylemex.shadow.core.api.service.customer.cbp.models.SubscriptionStatus
import com.sylemex.shadow.core.api.service.customer.models.Customer
import com.sylemex.shadow.core.api.service.customer.models.PaymentMethodExpiredStatus
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.AccountStandIn
import standin.server.AccountStandIn.Account
import standin.server.AccountStandIn.Card
import standin.server.SignInStandIn

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {

    private val koin = servicesGraph(ApplicationProvider.getApplicationContext())

    @After
    fun close() = koin.close()
    private val authService = koin.get<OAuthService>()
    private val customerService = koin.get<CustomerService>()

    @Test
    fun theSignedInCustomerComesFromTheIdTokenAndSubscriptionAndGoesAtSignOut() {
        AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("cancelled", coupon = "ADA-10")
        authService.signInOnDevice()

        // Waits until the status stream holds a customer. The seeded coupon comes through as
        // coupon, and the cancelled account as isTerminated.
        val customer = customerService.status().await { it.isPresent }.get()
        assertEquals(
            Customer(SignInStandIn.GIVEN_NAME, SignInStandIn.EMAIL, SignInStandIn.SUBJECT, coupon = "ADA-10", isTerminated = true),
            customer
        )
        // The customer property holds the same value that the stream emitted.
        assertEquals(customer, customerService.customer)

        authService.doDeviceLogout()
        // Waits for the status to become empty again after device logout.
        customerService.status().await { !it.isPresent }
    }

    @Test
    fun subscriptionStatusesSetTheNewcomerTerminatedAndWaitingFlags() {
        val base = Customer("Ada", SignInStandIn.EMAIL, SignInStandIn.SUBJECT)
        // Only the subscription changes between calls, so each list shows what the status alone
        // sets. Each status sets at most one flag: NOTFOUND sets newcomer, PAUSED terminated,
        // FUTURE waiting, and ACTIVE none.
        fun flags(status: SubscriptionStatus?) = customerService.withSubscription(base, Subscription(status))
            .run { listOf(isNewcomer, isTerminated, isWaitingForActivation) }
        assertEquals(listOf(true, false, false), flags(SubscriptionStatus.NOTFOUND))
        assertEquals(listOf(false, true, false), flags(SubscriptionStatus.PAUSED))
        assertEquals(listOf(false, false, true), flags(SubscriptionStatus.FUTURE))
        assertEquals(listOf(false, false, false), flags(SubscriptionStatus.ACTIVE))
    }

    @Test
    fun paymentExpiryFollowsThePrimaryCardOnly() {
        // Cards are dated relative to now, so the expected statuses hold in any month: last month
        // is expired, and this month will expire.
        val now = DateTime.now()
        val lastMonth = now.minusMonths(1)
        val nextMonth = now.plusMonths(1)
        // In the third case the expired card is not primary and is ignored. Only the primary card,
        // ending next month, decides the status.
        val cases = listOf(
            listOf(Card(lastMonth.monthOfYear, lastMonth.year, primary = true)) to PaymentMethodExpiredStatus.EXPIRED,
            listOf(Card(now.monthOfYear, now.year, primary = true)) to PaymentMethodExpiredStatus.WILL_EXPIRE,
            listOf(Card(lastMonth.monthOfYear, lastMonth.year, primary = false), Card(nextMonth.monthOfYear, nextMonth.year, primary = true))
                to PaymentMethodExpiredStatus.NOT_EXPIRED,
        )
        // One subscriber serves all three rounds. Its values accumulate, so round i waits for more
        // than i values and reads index i.
        val expiry = customerService.paymentMethodExpired().test()
        cases.forEachIndexed { i, (cards, expected) ->
            AccountStandIn.accounts[SignInStandIn.EMAIL] = Account("active", cards = cards)
            authService.signInOnDevice()
            waitFor { expiry.values().size > i }
            assertEquals(expected, expiry.values()[i])
            // Each round signs out so the next sign-in starts from the reseeded account.
            authService.doDeviceLogout()
        }
    }
}
