/*
 * Carries only a subscription status, declared nullable so it may be missing.
 */
package com.sylemex.shadow.core.api.service.customer.cbp.models

data class Subscription(val status: SubscriptionStatus?)
