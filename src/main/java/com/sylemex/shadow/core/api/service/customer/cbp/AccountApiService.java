/*
 * Retrofit interface that reads the account's payment methods as a list from GET payment. The
 * production, dev and preprod base URLs are all declared here, and Companion repeats them, so the
 * caller picks the environment by choosing which one to build Retrofit with.
 */
package com.sylemex.shadow.core.api.service.customer.cbp;

import com.sylemex.shadow.core.api.service.customer.cbp.models.PaymentMethod;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.http.GET;

public interface AccountApiService {

    /**
     * Each base URL ends in '/', which Retrofit requires of a base URL; building the client fails
     * without it.
     */
    String BASE_URL = "https://api.eu.cloud.example/v1/account/";
    String BASE_URL_DEV = "https://api.dev.example/v1/account/";
    String BASE_URL_PREPROD = "https://api.eu.preprod.example/v1/account/";

    @GET("payment")
    Single<List<PaymentMethod>> paymentState();

    final class Companion {

        public static final String BASE_URL = "https://api.eu.cloud.example/v1/account/";
        public static final String BASE_URL_DEV = "https://api.dev.example/v1/account/";
        public static final String BASE_URL_PREPROD = "https://api.eu.preprod.example/v1/account/";

        private Companion() {
        }
    }
}
