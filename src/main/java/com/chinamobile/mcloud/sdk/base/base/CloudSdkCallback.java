/*
 * OkHttp calls onFailure or onResponse. Both lead to deliverError or onSuccess, and then to
 * onFinally. onResponse reads the body and turns a status outside 2xx into an error coded by that
 * status. Otherwise it parses the text into a Gson tree and, when asked, checks the result code
 * before converting the tree into T. T is the type argument of the direct subclass of this class.
 * Any failure to convert gives null data, not an error.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a JSON answer of the cloud service into T. With the result check on (the default), an
 * answer whose "result.resultCode" is not "0" is an error. Errors are toasted (getDefaultMsg when
 * the service gives no text) while the toast flag is on. onSuccess/onError, then onFinally, run on
 * OkHttp's thread.
 */
public abstract class CloudSdkCallback<T> implements Callback {

    private static final String TAG = "CloudSdkCallback";

    private final boolean mShowToast;
    private final boolean mCheckResult;

    public CloudSdkCallback() {
        this(true, true);
    }

    public CloudSdkCallback(boolean showToast) {
        this(showToast, true);
    }

    public CloudSdkCallback(boolean showToast, boolean checkResult) {
        mShowToast = showToast;
        mCheckResult = checkResult;
    }

    public abstract void onSuccess(T data, String msg, Response response);

    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
    }

    public void onFinally() {
    }

    /**
     * Text toasted for an error that carries none.
     */
    public String getDefaultMsg() {
        return "";
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.e(TAG, "request failed: " + e.getMessage());
        deliverError(Constant.ERROR_NETWORK, null, null);
        onFinally();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody body = response.body();
            // string() consumes the body, so it is read once, before the status check; a missing
            // body counts as empty text.
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                // For example, a 404 reaches onError as code "404" with no message, so only
                // getDefaultMsg can be toasted.
                deliverError(String.valueOf(response.code()), null, response);
                return;
            }
            JsonElement tree;
            try {
                // Empty text and text Gson cannot parse both leave tree null: with the check on,
                // that fails as RESULT_CODE_FAILED; with it off, onSuccess gets null data.
                tree = TextUtils.isEmpty(text) ? null : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                tree = null;
            }
            if (mCheckResult) {
                String code = null;
                String desc = null;
                if (tree != null && tree.isJsonObject()) {
                    JsonElement result = tree.getAsJsonObject().get("result");
                    if (result != null && result.isJsonObject()) {
                        JsonObject r = result.getAsJsonObject();
                        // A resultCode that is JSON null counts as absent; getAsString reads a
                        // number such as 0 as its text.
                        code = r.has("resultCode") && !r.get("resultCode").isJsonNull() ? r.get("resultCode").getAsString() : null;
                        desc = r.has("resultDesc") && !r.get("resultDesc").isJsonNull() ? r.get("resultDesc").getAsString() : null;
                    }
                }
                if (!Constant.RESULT_CODE_SUCCESS.equals(code)) {
                    deliverError(code == null ? Constant.RESULT_CODE_FAILED : code, desc, response);
                    return;
                }
                // On success the service's resultDesc is passed on as msg.
                onSuccess(parse(tree), desc, response);
            } else {
                onSuccess(parse(tree), null, response);
            }
        } catch (IOException e) {
            Logger.e(TAG, "read failed: " + e.getMessage());
            // The body could not be read: reported like a network failure, but with the response
            // attached.
            deliverError(Constant.ERROR_NETWORK, null, response);
        } finally {
            onFinally();
        }
    }

    private T parse(JsonElement tree) {
        if (tree == null) {
            return null;
        }
        Type type = dataType();
        if (type == null) {
            return null;
        }
        try {
            // Any Gson failure, such as a shape that does not match T, gives null data instead of
            // an error.
            return new Gson().fromJson(tree, type);
        } catch (RuntimeException e) {
            Logger.e(TAG, "parse failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * T as the subclass binds it (new CloudSdkCallback<Rsp>() {...}).
     */
    private Type dataType() {
        Class<?> c = getClass();
        // Stops at the class whose superclass is this one. For B extends A extends
        // CloudSdkCallback<Rsp>, c ends at A and T is Rsp.
        while (c != null && c.getSuperclass() != CloudSdkCallback.class) {
            c = c.getSuperclass();
        }
        if (c == null) {
            return null;
        }
        Type sup = c.getGenericSuperclass();
        // A raw subclass has no ParameterizedType here, so parse returns null.
        if (sup instanceof ParameterizedType) {
            return ((ParameterizedType) sup).getActualTypeArguments()[0];
        }
        return null;
    }

    private void deliverError(String code, String msg, Response response) {
        if (mShowToast) {
            final String text = TextUtils.isEmpty(msg) ? getDefaultMsg() : msg;
            // No toast when the text is empty or the global context is null; onError is still
            // called.
            if (!TextUtils.isEmpty(text) && CloudSdkApplication.getInstance().getGlobalContext() != null) {
                // Posted to the main looper because this runs on OkHttp's thread; onError below
                // runs at once on that thread, before the toast appears.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CloudSdkApplication.getInstance().getGlobalContext(), text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        onError(code, msg, response);
    }
}
