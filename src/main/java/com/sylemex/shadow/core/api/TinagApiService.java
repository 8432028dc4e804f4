package com.sylemex.shadow.core.api;

import com.sylemex.shadow.core.models.GapInfo;

import i9.Single;

import sd.GET;
import sd.Query;

public interface TinagApiService {

    String BASE_URL = "https://directory.example/";

    /**
     * The email is sent as the "email" query parameter; Companion.BASE_URL must equal BASE_URL.
     */
    @GET("datacenter")
    Single<GapInfo> datacenter(@Query("email") String email);

    final class Companion {

        public static final String BASE_URL = "https://directory.example/";

        private Companion() {
        }
    }
}
