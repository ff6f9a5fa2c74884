/*
 * Builds one OkHttpClient shared by all requests, with connect, write and read timeouts taken from
 * CloudSdkAppConfig in milliseconds. requestJson and requestXml differ only in media type. Both go
 * through post, which builds a POST with the headers, enqueues it and returns the Call so a caller
 * can cancel it.
 */
package com.chinamobile.mcloud.sdk.base.network;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkAppConfig;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's HTTP client: posts JSON or XML to a cloud service address and answers through an
 * OkHttp callback on OkHttp's thread. The tag is kept on the request.
 */
public class CloudSdkBaseNetWork {

    private static final String TAG = "CloudSdkBaseNetWork";
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    private static final MediaType XML = MediaType.parse("text/xml;charset=UTF-8");

    private static CloudSdkBaseNetWork instance;

    private final OkHttpClient mClient;

    private CloudSdkBaseNetWork() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(CloudSdkAppConfig.HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(CloudSdkAppConfig.HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(CloudSdkAppConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static CloudSdkBaseNetWork getInstance() {
        if (instance == null) {
            synchronized (CloudSdkBaseNetWork.class) {
                if (instance == null) {
                    instance = new CloudSdkBaseNetWork();
                }
            }
        }
        return instance;
    }

    public Call requestJson(String tag, String url, String json, Map<String, String> headers, Callback callback) {
        // A null body is sent as an empty one.
        return post(tag, url, RequestBody.create(JSON, json == null ? "" : json), headers, callback);
    }

    public Call requestXml(String tag, String url, String xml, Map<String, String> headers, Callback callback) {
        return post(tag, url, RequestBody.create(XML, xml == null ? "" : xml), headers, callback);
    }

    private Call post(String tag, String url, RequestBody body, Map<String, String> headers, Callback callback) {
        Logger.d(TAG, "post " + url);
        // The tag rides on the request and can be read back with Request.tag().
        Request.Builder builder = new Request.Builder().url(url).post(body).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null name or value are skipped, since OkHttp rejects nulls in
                // header(). header() also replaces any earlier value under the same name.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        Call call = mClient.newCall(builder.build());
        // enqueue returns at once and the callback runs later on a dispatcher thread, so UI work
        // in a callback must be posted to the main thread.
        call.enqueue(callback);
        return call;
    }
}
