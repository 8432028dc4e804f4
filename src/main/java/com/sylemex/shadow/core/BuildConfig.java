package com.sylemex.shadow.core;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "betaStoreMobile";
    public static final String FLAVOR_platform = "mobile";
    public static final String FLAVOR_target = "store";
    public static final String FLAVOR_version = "beta";
    public static final String LIBRARY_PACKAGE_NAME = "com.sylemex.shadow.core";
    public static final String OBFUSCATED_NEWRELIC_API_KEY = "Jzunpty4QJAttGrldyD7AsRcqXQmAMRwpXX9ZvVzMbTDJBJCXOGQPj==";
    public static final boolean USE_OAUTH_LEGACY = false;
    public static final Boolean USE_PREPROD = Boolean.FALSE;
    public static final String VM_CONFIG_ENV = "preprod";
}
