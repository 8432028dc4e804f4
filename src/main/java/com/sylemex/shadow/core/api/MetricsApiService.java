/*
 * Retrofit interface with one POST to the relative path "log". It sends an arbitrary key-value map
 * as the body and returns the raw response body.
 */
package com.sylemex.shadow.core.api;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MetricsApiService {

    String LOG = "log";

    @POST(LOG)
    Single<ResponseBody> log(@Body Map<String, Object> params);

    final class Companion {

        public static final String LOG = "log";

        private Companion() {
        }
    }
}
