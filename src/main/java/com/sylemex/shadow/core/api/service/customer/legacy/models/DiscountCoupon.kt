/*
 * Wraps the text code of a discount coupon.
 */
package com.sylemex.shadow.core.api.service.customer.legacy.models

data class DiscountCoupon(val code: String)
