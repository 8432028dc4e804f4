/*
 * Expiry state of a payment method: already expired, about to expire, or not expired.
 */
package com.sylemex.shadow.core.api.service.customer.models;

public enum PaymentMethodExpiredStatus {
    EXPIRED,
    WILL_EXPIRE,
    NOT_EXPIRED;
}
