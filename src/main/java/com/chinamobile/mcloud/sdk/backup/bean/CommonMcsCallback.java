/*
 * Wraps another McsCallback so that each response first goes through handle, which turns three
 * mcsCode values into global MessageCenter messages, and is then passed to the wrapped callback.
 * handle ignores event and type, so the message is sent for any callback whose result carries one
 * of those codes.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsCallbackParam;

public class CommonMcsCallback implements McsCallback {
    private static final String TAG = "CommonMcsCallback";
    private McsCallback mcsCallback;

    public CommonMcsCallback(McsCallback callback) {
        mcsCallback = callback;
    }

    @Override
    public int mcsCallback(Object arg0, McsBaseRequest result, McsEvent event, McsCallbackParam type) {
        // handle runs before delegation, so the global message goes out before the wrapped
        // callback sees the response; with no wrapped callback the method returns 0.
        CommonMcsCallback.handle(arg0, result, event, type);
        if (this.mcsCallback != null) {
            return this.mcsCallback.mcsCallback(arg0, result, event, type);
        }
        return 0;
    }

    public static void handle(Object arg0, McsBaseRequest result, McsEvent event, McsCallbackParam type) {
        // 根据返回码发送对应的全局消息
        try {
            // A null result or result.result throws here, and the catch below logs it instead of
            // passing it to the caller.
            String code = result.result.mcsCode;
            if ("200000401".equals(code)) {
                MessageCenter.getInstance().sendEmptyMessage(268435498);
            } else if ("200050432".equals(code)) {
                MessageCenter.getInstance().sendEmptyMessage(268435494);
            }else if ("200000413".equals(code)) {
                MessageCenter.getInstance().sendEmptyMessage(268435511);
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"处理200000401返回码出现异常:"+e.getMessage());
        }


    }
}
