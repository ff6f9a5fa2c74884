package com.huawei.mcs.cloud.trans.task;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.constant.TransResult;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.common.thread.ThreadPool;
import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.tep.utils.Logger;

import java.io.IOException;

/**
 * One running transfer: startTask() starts (or resumes) it on the SDK's thread pool, stopTask() stops it, setPending()
 * sets it pending (for a network change), cancelTask() cancels it. Progress, success and failure go to the
 * callback with the node; a failure leaves its cause in node.failResult.
 */
public abstract class TransTask extends McsOperation {
    private static final String TAG = "TransTask";

    /** the task's node */
    public TransNode node;
    protected final TransCallback transCallback;
    private volatile boolean stopped;
    private volatile boolean failed;
    private volatile Object currentRun;
    private final ThreadLocal<Object> runOfThread = new ThreadLocal<Object>();

    protected TransTask(TransNode node, TransCallback callback) {
        this.node = node;
        this.transCallback = callback;
        this.type = Type.trans;
    }

    /** Moves the data; returns normally when done, or early when isStopped(). */
    protected abstract void transfer() throws IOException;

    protected boolean isStopped() {
        Object mine = runOfThread.get();
        return stopped || (mine != null && mine != currentRun);
    }

    /** Starts or resumes the task. */
    public void startTask() {
        exec();
    }

    /** Stops the task; it keeps its progress. */
    public void stopTask() {
        pause();
    }

    /** Sets the task pending until it is started again. */
    public void setPending() {
        stopped = true;
        if (status == McsStatus.running || status == McsStatus.waitting) {
            status = McsStatus.pendding;
            node.status = McsStatus.pendding;
            report(McsEvent.pendding, null);
        }
    }

    /** Cancels the task. */
    public void cancelTask() {
        cancel();
    }

    @Override
    public void exec() {
        if (!preExec()) {
            return;
        }
        final Object run = new Object();
        currentRun = run;
        stopped = false;
        failed = false;
        node.status = McsStatus.running;
        report(McsEvent.started, null);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                runOfThread.set(run);
                try {
                    runTransfer();
                } finally {
                    runOfThread.remove();
                }
            }
        });
    }

    private void runTransfer() {
        try {
            transfer();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "transfer " + node.id + " failed: " + e);
            if (!isStopped()) {
                fail(e instanceof IOException ? McsError.SocketError : McsError.McsError, String.valueOf(e.getMessage()),
                        null, null);
            }
            return;
        }
        if (isStopped() || failed) {
            return;
        }
        status = McsStatus.succeed;
        node.status = McsStatus.succeed;
        report(McsEvent.success, null);
    }

    /** Records a failure in the node and reports it; an earlier run's worker reports nothing. */
    protected void fail(McsError error, String description, String httpCode, String mcsCode) {
        Object mine = runOfThread.get();
        if (mine != null && mine != currentRun) {
            return;
        }
        failed = true;
        result.mcsError = error;
        result.description = description;
        result.httpCode = httpCode;
        result.mcsCode = mcsCode;
        TransResult q = new TransResult();
        q.mcsError = error;
        q.description = description;
        q.httpCode = httpCode;
        q.mcsCode = mcsCode;
        node.failResult = q;
        node.status = McsStatus.failed;
        doError();
    }

    /** Reports done of total bytes. */
    protected void progress(long done, long total) {
        node.progress = done;
        McsCallbackParam p = new McsCallbackParam();
        p.longParam = new long[] {done, total};
        report(McsEvent.progress, p);
    }

    @Override
    public void pause() {
        if (!prePause()) {
            return;
        }
        stopped = true;
        node.status = McsStatus.paused;
        report(McsEvent.paused, null);
    }

    @Override
    public void cancel() {
        if (!preCancel()) {
            return;
        }
        stopped = true;
        node.status = McsStatus.canceled;
        report(McsEvent.canceled, null);
    }

    @Override
    protected void callback(McsEvent event, McsError er, String dsc, McsCallbackParam param) {
        // a refused request (exec() of a running task ...) leaves the task as it is
        if (er != McsError.stateError) {
            report(event, param);
        }
    }

    @Override
    public int mcsCallback(Object invoker, McsBaseRequest request, McsEvent event,
            McsCallbackParam param) {
        return 0;
    }

    protected void report(McsEvent event, McsCallbackParam param) {
        if (transCallback != null) {
            transCallback.transCallback(mInvoker, this, event, param, new TransNode[] {node});
        }
    }

    /** Address of the cloud service's file transfer, from the SDK's settings. */
    protected static String transferAddress() {
        String addr = SdkSettings.get("addr_rif_https");
        if (addr == null || addr.length() == 0) {
            addr = SdkSettings.get("addr_rif");
        }
        if (addr == null || addr.length() == 0) {
            addr = CloudSdkBaseUrlConfig.BASE_URL_OSE;
        }
        return addr.endsWith("/") ? addr : addr + "/";
    }
}
