/*
 * Sends the cloud SDK's HTTP posts through one OkHttpClient that every instance shares. client()
 * builds it lazily from HttpConfig's timeouts. HttpConfig's timeout setters call reset(), which
 * drops it so the next client() rebuilds it with the new values. post runs synchronously on the
 * caller's thread, and the https flag is only stored and reported.
 */
package com.huawei.mcs.api.patch;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the cloud SDK (over OkHttp), with the timeouts of {@link HttpConfig}.
 */
public class McsHttpClient {
    /**
     * Null means the next client() call builds a fresh client.
     */
    private static volatile OkHttpClient shared;

    private final boolean https;

    public McsHttpClient(boolean https) {
        this.https = https;
    }

    public boolean isHttps() {
        return https;
    }

    static synchronized void reset() {
        // Calls already under way keep the old client; only later client() calls see the new
        // timeouts.
        shared = null;
    }

    public static synchronized OkHttpClient client() {
        if (shared == null) {
            // The write timeout reuses the read timeout; there is no setting of its own.
            shared = new OkHttpClient.Builder()
                    .connectTimeout(HttpConfig.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(HttpConfig.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(HttpConfig.readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return shared;
    }

    public static int bufferSize() {
        return HttpConfig.bufferSize();
    }

    /** Posts the body and returns the answer; the caller closes it. */
    public Response post(String url, String body, String contentType, Map<String, String> headers) throws IOException {
        Request.Builder rb = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body == null ? "" : body));
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // Entries with a null key or value are skipped; header() replaces an earlier value
                // of the same name.
                if (h.getKey() != null && h.getValue() != null) {
                    rb.header(h.getKey(), h.getValue());
                }
            }
        }
        // Blocks until the answer arrives; the caller must close the Response.
        return client().newCall(rb.build()).execute();
    }
}
