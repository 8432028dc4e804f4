/*
 * Subscription states as Gson maps them: each SerializedName gives the lowercase JSON string a
 * constant reads from and writes to.
 */
package com.sylemex.shadow.core.api.service.customer.cbp.models;

import com.google.gson.annotations.SerializedName;

public enum SubscriptionStatus {
    @SerializedName("notfound") NOTFOUND,
    @SerializedName("future") FUTURE,
    @SerializedName("in_trial") IN_TRIAL,
    @SerializedName("active") ACTIVE,
    @SerializedName("non_renewing") NON_RENEWING,
    @SerializedName("paused") PAUSED,
    @SerializedName("cancelled") CANCELLED
}
