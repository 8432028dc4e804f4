/*
 * Retrofit interface that looks up a GapInfo for an email through GET datacenter, with the email
 * as a query parameter. BASE_URL, repeated in Companion, is the root that path resolves against.
 */
package com.sylemex.shadow.core.api;

import com.sylemex.shadow.core.models.GapInfo;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TinagApiService {

    String BASE_URL = "https://directory.example/";

    @GET("datacenter")
    Single<GapInfo> datacenter(@Query("email") String email);

    final class Companion {

        public static final String BASE_URL = "https://directory.example/";

        private Companion() {
        }
    }
}
