/*
 * Carries one public coupon string, declared non-null, and nothing else.
 */
package com.sylemex.shadow.core.api.service.customer.cbp.models

data class Referral(val publicCoupon: String)
