package com.huawei.mcs.api.patch;

/**
 * Connection settings of the cloud SDK's HTTP clients: timeouts (ms) and the transfer buffer size.
 */
public class HttpConfig {
    static volatile int connectTimeout = 30000;
    static volatile int readTimeout = 30000;
    static volatile int bufferSize = 65536;

    private HttpConfig() {
    }

    /** Buffer size (bytes) of uploads and downloads. */
    public static void setBufferSize(int size) {
        if (size > 0) {
            bufferSize = size;
        }
    }

    /** Connect timeout (ms). */
    public static void setConnectTimeout(int ms) {
        if (ms > 0) {
            connectTimeout = ms;
            McsHttpClient.reset();
        }
    }

    /** Read timeout (ms). */
    public static void setReadTimeout(int ms) {
        if (ms > 0) {
            readTimeout = ms;
            McsHttpClient.reset();
        }
    }

    static int bufferSize() {
        return bufferSize;
    }
}
