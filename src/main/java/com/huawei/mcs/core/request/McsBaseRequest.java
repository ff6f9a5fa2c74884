package com.huawei.mcs.core.request;

import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsResult;
import com.huawei.mcs.framework.operation.McsRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the cloud service: it is sent with send() and reports to its callback; result holds
 * the outcome of a failure.
 */
public abstract class McsBaseRequest implements McsRequest {
    public Object mInvoker;
    protected McsCallback callback;
    public McsResult result = new McsResult();
    protected final Map<String, String> requestHeads = new HashMap<>();

    public McsBaseRequest(Object invoker, McsCallback callback) {
        this.mInvoker = invoker;
        this.callback = callback;
    }

    public void addRequestHead(Map<String, String> heads) {
        if (heads != null) {
            requestHeads.putAll(heads);
        }
    }

    @Override
    public abstract void send();

    protected int doCallback(McsEvent event, McsCallbackParam param) {
        return callback == null ? 0 : callback.mcsCallback(mInvoker, this, event, param);
    }
}
