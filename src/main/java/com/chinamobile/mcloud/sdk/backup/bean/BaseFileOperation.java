/*
 * Base for cloud requests that receive MCS callbacks and forward their outcome to a single
 * BaseFileCallBack. Subclasses start the work in doRequest and assign callback. mcsCallback first
 * passes every event to CommonMcsCallback.handle. Then, only if callback is set, it routes success
 * to doSuccess and errors or other events to doError, which chooses between the weak-network and
 * the ordinary error path.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsCallbackParam;

public abstract class BaseFileOperation implements McsCallback {
    private final static String TAG = "BaseFileOperation";
    protected final static String DEVICEID_KEY = "X-DeviceId";

    protected Context mContext;
    /**
     * Left null by the constructor; while it is null, mcsCallback reports nothing to the caller.
     */
    protected BaseFileCallBack callback;

    public BaseFileOperation(Context context) {
        this.mContext = context;
    }

    public interface BaseFileCallBack {
        void onWeakNetError(Object data);

        void onSuccess(Object data);

        void onError(Object data);
    }

    public abstract void doRequest();

    protected void doSuccess(McsBaseRequest response) {
        if (callback != null)
            callback.onSuccess(response);
    }

    /**
     * Called with true only for a SocketError result; callback must be non-null here, which
     * mcsCallback checks before calling.
     */
    protected void doError(final boolean networkError, McsBaseRequest response) {
        if (networkError) {
            callback.onWeakNetError("");
        } else {
            // A non-network error whose result or result.mcsCode is null is reported with an empty code.
            if (response != null && response.result != null ) {
                String code = response.result.mcsCode;
                if (code!= null) {
                    LogUtil.w(TAG, "httpCode = " + response.result.httpCode + "; mcsCode = " + response.result.mcsCode+":"+response.result.description);
                    callback.onError(code);
                    return;
                }
            }
            callback.onError("");
        }
    }

    @Override
    public int mcsCallback(Object userData, McsBaseRequest param, McsEvent event, McsCallbackParam operateType) {
        CommonMcsCallback.handle(userData, param, event, operateType);
        if (callback != null) {
            switch (event) {
                case success:
                    doSuccess(param);
                    break;
                // An error whose mcsError is stateError returns at once, so the caller hears
                // neither success nor error for it.
                case error:
                    if (param != null && param.result != null
                            && param.result.mcsError == McsError.stateError){
                        return 0;
                    }

                    if(param != null && param.result != null && param.result.mcsError == McsError.SocketError)
                        doError(true, param);
                    else
                        doError(false, param);
                    break;
                // Any event other than success or error is treated as an ordinary failure.
                default:
                    doError(false, param);
                    break;
            }
        }
        return 0;
    }
}
