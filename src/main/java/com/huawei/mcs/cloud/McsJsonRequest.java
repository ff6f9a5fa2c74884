package com.huawei.mcs.cloud;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.common.thread.ThreadPool;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.tep.utils.Logger;

import java.io.IOException;

import okhttp3.Response;

/**
 * A JSON request to the cloud service's isbo open API: the subclass gives the address, the body and
 * the client, and reads mcsResponse in onSuccess. It runs on the SDK's thread pool; a failure
 * (no answer, an HTTP error, bad input) reaches the callback as an error event with result set.
 */
public abstract class McsJsonRequest extends McsBaseRequest {
    private static final String TAG = "McsJsonRequest";

    /** The isbo open API's address, from the SDK's base URL setting. */
    protected String ISBORequestURLPrefix = CloudSdkBaseUrlConfig.BASE_URL_ISBO + "/isbo";

    /** The answer's body once it came. */
    protected String mcsResponse;

    public McsJsonRequest(Object invoker, McsCallback callback) {
        super(invoker, callback);
    }

    protected abstract String getRequestUrl() throws McsException;

    protected abstract McsHttpClient getHttpClient() throws McsException;

    protected abstract String getRequestBody() throws McsException;

    protected abstract int onSuccess();

    @Override
    public void send() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendNow();
            }
        });
    }

    private void sendNow() {
        String url;
        String body;
        McsHttpClient client;
        try {
            url = getRequestUrl();
            body = getRequestBody();
            client = getHttpClient();
        } catch (McsException e) {
            fail(e.error == null ? McsError.IllegalInputParam : e.error, e.getMessage(), null);
            return;
        }
        try (Response rsp = client.post(url, body, "application/json;charset=UTF-8", requestHeads)) {
            if (!rsp.isSuccessful()) {
                fail(McsError.HttpError, "http status " + rsp.code(), String.valueOf(rsp.code()));
                return;
            }
            mcsResponse = rsp.body() == null ? "" : rsp.body().string();
            result.httpCode = String.valueOf(rsp.code());
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "send " + url + " failed: " + e);
            fail(McsError.SocketError, String.valueOf(e.getMessage()), null);
            return;
        }
        onSuccess();
        if (result.mcsError != null) {
            doCallback(McsEvent.error, null);
        } else {
            doCallback(McsEvent.success, null);
        }
    }

    private void fail(McsError error, String description, String httpCode) {
        result.mcsError = error;
        result.description = description;
        result.httpCode = httpCode;
        doCallback(McsEvent.error, null);
    }
}
