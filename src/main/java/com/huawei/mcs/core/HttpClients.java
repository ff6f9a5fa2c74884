package com.huawei.mcs.core;

import com.huawei.mcs.api.patch.McsHttpClient;

/**
 * The cloud SDK's HTTP clients: http() plain, https() over TLS.
 */
public class HttpClients {
    private static final McsHttpClient HTTP = new McsHttpClient(false);
    private static final McsHttpClient HTTPS = new McsHttpClient(true);

    private HttpClients() {
    }

    public static McsHttpClient http() {
        return HTTP;
    }

    public static McsHttpClient https() {
        return HTTPS;
    }
}
