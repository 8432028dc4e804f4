/*
 * Supplies OkHttpClient builders with a 180-second read timeout and with both modern TLS and
 * cleartext connection specs allowed. It is a single shared INSTANCE and has a private
 * constructor.
 */
package com.sylemex.shadow.core.modules.base;

import java.util.concurrent.TimeUnit;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class BaseOkHttpModule {
    private static final long TIMEOUT = 180;
    public static final BaseOkHttpModule INSTANCE = new BaseOkHttpModule();

    /**
     * Each call returns a new builder, so settings one caller adds do not leak into another
     * caller's client.
     */
    public final OkHttpClient.Builder getBaseOkHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .connectionSpecs(Arrays.asList(new ConnectionSpec[]{ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT}));
    }

    private BaseOkHttpModule() {}
}
