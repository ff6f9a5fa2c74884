/*
 * Adapts the MCS SDK callback into a three-way BaseFileCallBack: success, error with an mcsCode,
 * or weak network. Subclasses implement doRequest to build and send a request with this object as
 * its McsCallback. The SDK then calls mcsCallback, which first forwards to
 * CommonMcsCallback.handle and then, only while callback is non-null, routes the event to
 * doSuccess or doError. This class never assigns callback, so it has to be set before the response
 * arrives for any listener to be told.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CommonMcsCallback;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsCallbackParam;

/**
 * The Class FileOperation
 */
public abstract class BaseFileOperation implements McsCallback
{
    private static final String TAG = "BaseFileOperation";

    protected static final String DEVICEID_KEY = "X-DeviceId";

    protected Context mContext;

    protected BaseFileCallBack callback;

    public BaseFileOperation(Context context)
    {
        mContext = context;
    }

    public abstract void doRequest();

    /**
     * With weakNet set, this calls onWeakNetError with an empty string and logs nothing. Otherwise
     * it logs and calls onError only when the response has a result with a non-null mcsCode, so an
     * error without one reaches no listener.
     */
    protected void doError(boolean weakNet, McsBaseRequest response)
    {
        if (weakNet)
        {
            callback.onWeakNetError("");
        }
        else
        {
            if (response != null && response.result != null)
            {
                String code = response.result.mcsCode;
                if (code != null)
                {
                    Logger.w(TAG, "httpCode = " + response.result.httpCode + "; mcsCode = " + response.result.mcsCode + ":"
                            + response.result.description);
                    callback.onError(code);
                }
            }
        }
    }

    protected void doSuccess(McsBaseRequest response)
    {
        if (callback != null)
        {
            callback.onSuccess(response);
        }
    }

    @Override
    public int mcsCallback(Object usrData, McsBaseRequest response, McsEvent event, McsCallbackParam cause)
    {
        // Runs before the null check on callback, so the shared SDK handling happens even when no
        // listener is attached.
        CommonMcsCallback.handle(usrData, response, event, cause);
        if (callback != null)
        {
            switch (event)
            {
                case success:
                    doSuccess(response);
                    break;
                case error:
                    // A stateError result returns before any callback. A SocketError goes the
                    // weak-network way. Any other error, and any event other than success or
                    // error, goes to doError(false).
                    if (response != null && response.result != null && response.result.mcsError == McsError.stateError)
                    {
                        // stateError 不回调，直接返回
                        return 0;
                    }
                    if (response != null && response.result != null && response.result.mcsError == McsError.SocketError)
                    {
                        doError(true, response);
                    }
                    else
                    {
                        doError(false, response);
                    }
                    break;
                default:
                    doError(false, response);
                    break;
            }
        }
        return 0;
    }

    public interface BaseFileCallBack
    {
        /**
         * 请求成功回调函数
         * 
         * @param result
         */
        void onSuccess(Object result);

        /**
         * 请求失败回调函数
         * 
         * @param result
         */
        void onError(Object result);

        /**
         * 网络不好回调函数
         * 
         * @param obj
         */
        void onWeakNetError(Object obj);
    }

}
