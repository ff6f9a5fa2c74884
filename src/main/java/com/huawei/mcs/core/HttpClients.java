package com.huawei.mcs.core;

/**
 * The cloud SDK's HTTP clients: http() plain, https() over TLS.
 */
public class HttpClients {
    private static final com.huawei.mcs.api.patch.McsHttpClient HTTP = new com.huawei.mcs.api.patch.McsHttpClient(false);
    private static final com.huawei.mcs.api.patch.McsHttpClient HTTPS = new com.huawei.mcs.api.patch.McsHttpClient(true);

    private HttpClients() {
    }

    public static com.huawei.mcs.api.patch.McsHttpClient http() {
        return HTTP;
    }

    public static com.huawei.mcs.api.patch.McsHttpClient https() {
        return HTTPS;
    }
}
