package com.sylemex.shadow.core.modules.base;

import java.util.concurrent.TimeUnit;

import collections.CollectionUtils;

import http.ConnectionConfig;
import http.HttpClient;

public final class BaseOkHttpModule {
    /**
     * This timeout is applied in seconds, so it comes to three minutes.
     */
    private static final long TIMEOUT = 180;
    public static final BaseOkHttpModule INSTANCE = new BaseOkHttpModule();

    /**
     * Returns a new builder on every call, so a caller's extra settings never reach other callers.
     */
    public final HttpClient.Builder getBaseOkHttpClientBuilder() {
        return new HttpClient.Builder()
                .timeout(TIMEOUT, TimeUnit.SECONDS)
                .connectionConfigs(CollectionUtils.listOf(new ConnectionConfig[]{ConnectionConfig.PRIMARY, ConnectionConfig.SECONDARY}));
    }

    private BaseOkHttpModule() {}
}
