package com.huawei.mcs.b;

/**
 * The cloud SDK's HTTP clients: a() plain, b() over TLS.
 */
public class a {
    private static final com.huawei.mcs.api.patch.a HTTP = new com.huawei.mcs.api.patch.a(false);
    private static final com.huawei.mcs.api.patch.a HTTPS = new com.huawei.mcs.api.patch.a(true);

    private a() {
    }

    public static com.huawei.mcs.api.patch.a a() {
        return HTTP;
    }

    public static com.huawei.mcs.api.patch.a b() {
        return HTTPS;
    }
}
