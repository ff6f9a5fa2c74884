/*
 * Base for file operations that send an MCS request and receive its result through mcsCallback.
 * The callback first passes every event to CommonMcsCallback.handle. If a BaseFileCallBack has
 * been set, success goes to onSuccess and other outcomes go to onWeakNetError or onError.
 * Subclasses start the request in doRequest and set callback before results arrive.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.api;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.CommonMcsCallback;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsCallbackParam;

public abstract class BaseFileOperation implements McsCallback
{
    
    /**
     * Receives results. While it is null, mcsCallback still runs CommonMcsCallback.handle but
     * reports nothing.
     */
    protected BaseFileCallBack callback;
    protected Context mContext;
    
    protected static final String DEVICEID_KEY = "X-DeviceId";
    private static final String TAG = "BaseFileOperation";
    
    public BaseFileOperation(Context context)
    {
        super();
        this.mContext = context;
    }
    
    public abstract void doRequest();
    
    protected void doSuccess(McsBaseRequest result)
    {
        if (callback != null)
            callback.onSuccess(result);
    }
    
    /**
     * Assumes callback is non-null, which mcsCallback checks before calling it. The weak-net path
     * always passes an empty string instead of an error code.
     */
    protected void doError(boolean isWeakNet, McsBaseRequest result)
    {
        if (isWeakNet)
        {
            callback.onWeakNetError("");
        }
        else
        {
            // Without an MCS error code, a non-weak-net error is reported with an empty code.
            if (result != null && result.result != null && null != result.result.mcsCode)
            {
                String code = result.result.mcsCode;
                com.huawei.tep.utils.TransLogger.e(TAG,
                    "httpCode = " + result.result.httpCode + "; mcsCode = " + result.result.mcsCode + ":" + result.result.description);
                callback.onError(code);
            }
            else
            {
                callback.onError("");
            }
        }
    }
    
    /**
     * Always returns 0. A stateError is dropped without any callback, a SocketError is treated as
     * a weak network, and any other error or event other than success goes to onError.
     */
    @Override
    public int mcsCallback(Object taskInfo, McsBaseRequest result, McsEvent event, McsCallbackParam content)
    {
        CommonMcsCallback.handle(taskInfo, result, event, content);
        if (null == callback)
        {
            return 0;
        }
        switch (event)
        {
            case success:
                doSuccess(result);
                break;
            case error:
                if (result != null && result.result != null && result.result.mcsError == McsError.stateError)
                {
                    //state error 不回调
                }
                else if (result != null && result.result != null && result.result.mcsError == McsError.SocketError)
                {
                    doError(true, result);
                }
                else
                {
                    doError(false, result);
                }
                break;
            default:
                doError(false, result);
        }
        return 0;
    }
    
    public interface BaseFileCallBack
    {
        void onError(Object object);
        
        void onWeakNetError(Object object);
        
        void onSuccess(Object object);
        
    }
}
