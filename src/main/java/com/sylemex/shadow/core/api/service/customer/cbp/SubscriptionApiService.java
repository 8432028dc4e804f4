/*
 * Retrofit interface for the subscription status and referral calls. Like the account service, it
 * declares base URLs for production, dev and preprod, repeated in Companion.
 */
package com.sylemex.shadow.core.api.service.customer.cbp;

import com.sylemex.shadow.core.api.service.customer.cbp.models.Referral;
import com.sylemex.shadow.core.api.service.customer.cbp.models.Subscription;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;

public interface SubscriptionApiService {

    String BASE_URL = "https://api.eu.cloud.example/v1/subscription/";
    String BASE_URL_DEV = "https://api.dev.example/v1/subscription/";
    String BASE_URL_PREPROD = "https://api.eu.preprod.example/v1/subscription/";

    /**
     * The query string is fixed inside the path, so every status call asks for the cloudpc product
     * family and callers cannot pass a different one.
     */
    @GET("status?product_family=cloudpc")
    Single<Subscription> status();

    @GET("referral")
    Single<Referral> referral();

    final class Companion {

        public static final String BASE_URL = "https://api.eu.cloud.example/v1/subscription/";
        public static final String BASE_URL_DEV = "https://api.dev.example/v1/subscription/";
        public static final String BASE_URL_PREPROD = "https://api.eu.preprod.example/v1/subscription/";

        private Companion() {
        }
    }
}
