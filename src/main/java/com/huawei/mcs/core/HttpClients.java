package com.huawei.mcs.core;

/**
 * The cloud SDK's HTTP clients: a() plain, b() over TLS.
 */
public class HttpClients {
    private static final com.huawei.mcs.api.patch.McsHttpClient HTTP = new com.huawei.mcs.api.patch.McsHttpClient(false);
    private static final com.huawei.mcs.api.patch.McsHttpClient HTTPS = new com.huawei.mcs.api.patch.McsHttpClient(true);

    private HttpClients() {
    }

    public static com.huawei.mcs.api.patch.McsHttpClient a() {
        return HTTP;
    }

    public static com.huawei.mcs.api.patch.McsHttpClient b() {
        return HTTPS;
    }
}
