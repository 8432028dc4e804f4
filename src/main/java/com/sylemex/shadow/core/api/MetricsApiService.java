package com.sylemex.shadow.core.api;

import i9.Single;

import java.util.Map;

import qb.ResponseBody;

import sd.Body;
import sd.POST;

/**
 * Companion.LOG repeats LOG; change both strings together.
 */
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
