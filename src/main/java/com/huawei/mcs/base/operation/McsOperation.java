/*
 * Base class for an operation whose exec, init, cancel, pause and hang-up are gated by
 * StateMachine.canTransit on the shared status field, with refused moves reported through callback
 * when StateErrorReport is enabled. Subclasses implement exec, cancel, pause and callback, call
 * the pre* guards before acting, and fill result after a request. doNotRetry reads result.mcsError
 * to pick one of three retry budgets (socket, HTTP, service), with delays and retry codes taken
 * from McsConfig. While a budget lasts, retry resends on a timer thread and reports a retry event;
 * once it is spent the operation hangs up or fails and all budgets are reloaded. execWait turns
 * exec into a blocking call by polling status.
 */
package com.huawei.mcs.base.operation;

import com.huawei.mcs.base.constant.Constant$McsOperation;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsResult;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.framework.config.McsConfig;
import com.huawei.mcs.framework.config.StateErrorReport;
import com.huawei.mcs.framework.operation.IOperation;
import com.huawei.mcs.framework.operation.McsRequest;
import com.huawei.mcs.framework.state.StateMachine;
import com.huawei.tep.utils.Logger;
import com.huawei.tep.utils.StringUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 该类包含实现体的公共属性<br>
 * 
 */
public abstract class McsOperation implements IOperation, com.huawei.mcs.core.request.McsCallback {

    public static final String TAG = "McsOperation";

    protected String mEventID;

    public Object mInvoker;

    public String name;

    public Type type;

    /**
     * Every pre* guard reads this value and writes a new one only when StateMachine allows the
     * transition.
     */
    public McsStatus status = McsStatus.waitting;

    /**
     * Filled by subclasses after a request; the retry checks, hangup and doError read its
     * mcsError, httpCode, mcsCode and description.
     */
    public McsResult result = new McsResult();

    /**
     * 连接超时重试次数
     */
    protected AtomicInteger retryCountForSocket = new AtomicInteger(3);

    /**
     * Http 重试次数
     */
    protected AtomicInteger retryCountForHttp = new AtomicInteger(3);

    /**
     * McsService 重试次数
     */
    protected AtomicInteger retryCountForService = new AtomicInteger(3);

    /**
     * Single reporting path for the state errors, retries, timeouts, hang-ups and failures raised
     * here; nParam is null except on retry events, where intParam[0] holds the delay in ms.
     */
    protected abstract void callback(McsEvent task, McsError er, String dsc,
            com.huawei.mcs.base.constant.McsCallbackParam nParam);

    @Override
    public abstract void exec();

    @Override
    public abstract void cancel();

    public abstract void pause();

    // 由具体操作覆盖
    public void pending() {
    };

    /**
     * 检查当前状态能否执行，可以则进入running状态
     */
    protected boolean preExec() {
        Logger.i("McsOperation", "preExec, curStates is " + status);

        // A refused start still returns false when StateErrorReport is disabled, only without the
        // error callback.
        if (!StateMachine.canTransit(Constant$McsOperation.start, status)) {
            if (StateErrorReport.isEnabled()) {
                String dsc = "current state is " + status + ", can't exec()";

                Logger.e("McsOperation", dsc);
                callback(McsEvent.error, McsError.stateError, dsc, null);
            }
            return false;
        }

        // execWait keeps waiting while status stays running, so it returns early only once a
        // subclass moves status away from running.
        status = McsStatus.running;
        return true;
    }

    /**
     * Guard for init: a null status skips the transition check, and both true paths leave status
     * at waitting.
     */
    protected boolean preInit() {
        Logger.i("McsOperation", "preInit, curStates is " + status);
        if (null != status) {
            if (!StateMachine.canTransit(Constant$McsOperation.init, status)) {
                if (StateErrorReport.isEnabled()) {
                    String dsc = "current state is " + status + ", can't init()";

                    Logger.e("McsOperation", dsc);
                    callback(McsEvent.error, McsError.stateError, dsc, null);
                    return false;
                }
                // With error reporting off, a refused init does not fail: cancel() is called and
                // the operation is then reset to waitting and accepted.
                cancel();
            }
        }

        status = McsStatus.waitting;

        return true;
    }

    protected boolean preCancel() {
        Logger.i("McsOperation", "preCancel, curStates is " + status);
        if (!StateMachine.canTransit(Constant$McsOperation.cancel, status)) {
            if (StateErrorReport.isEnabled()) {
                String dsc = "current state is " + status + ", can't cancel()";

                Logger.e("McsOperation", dsc);
                callback(McsEvent.error, McsError.stateError, dsc, null);
            }
            return false;
        }

        // Set before the subclass does its cancel work, so a later doError sees canceled and sends
        // no error callback.
        status = McsStatus.canceled;
        return true;
    }

    protected boolean prePause() {
        Logger.i("McsOperation", "prePause, curStates is " + status);
        if (!StateMachine.canTransit(Constant$McsOperation.pause, status)) {
            if (StateErrorReport.isEnabled()) {
                String dsc = "current state is " + status + ", can't stop()";

                Logger.e("McsOperation", dsc);

                callback(McsEvent.error, McsError.stateError, dsc, null);
            }
            return false;
        }

        // 在暂停处，如果初始化没有完成， 就不能暂停
        if (status == McsStatus.waitting) {
            // This refusal only logs a warning; no error callback is sent even with
            // StateErrorReport enabled.
            Logger.w("McsOperation", "current state is " + status + ", ignore stop()");
            return false;
        }

        status = McsStatus.paused;

        return true;
    }

    public void setEventID(String eventID) {
        mEventID = eventID;
    }

    /**
     * Blocks the calling thread after exec until status leaves running or nTimeoutMs passes; on
     * timeout it cancels and reports McsError.Timeout.
     */
    public void execWait(int nTimeoutMs) {
        Logger.d("McsOperation", "execWait begin");

        exec();

        long nTimeoutClock = System.currentTimeMillis() + nTimeoutMs;

        // Example: nTimeoutMs = 1000 gives about five 200 ms checks, and since each check follows
        // a sleep, a finished state is seen up to 200 ms late.
        while (System.currentTimeMillis() <= nTimeoutClock) {
            // 每次睡眠0.2秒
            try {
                Thread.sleep(200);

                if (status != McsStatus.running) {
                    return;
                }

            } catch (InterruptedException e) {
                // An interrupt is reported as an McsError event, but the loop keeps polling until
                // status changes or the deadline passes.
                callback(McsEvent.error, McsError.McsError, e.getMessage(),
                        null);
            }
        }

        // Reached only when status was still running at every check until the deadline.
        cancel();

        Logger.e("McsOperation", "exec timeout, cancel the request.");

        // 超时，直接报失败
        callback(McsEvent.error, McsError.Timeout,
                "exec timeout, cancel the request.", null);
    }

    public void hangup() {
        superHandup();
    }

    private final void superHandup() {
        if (!StateMachine.canTransit(Constant$McsOperation.hungup, status)) {
            if (StateErrorReport.isEnabled()) {
                String dsc = "current state is " + status + ", can't hangup()";

                Logger.e("McsOperation", dsc);
                callback(McsEvent.error, McsError.stateError, dsc, null);
            }
            return;
        }

        // The pendding event carries the error and description last stored in result, so the
        // listener gets the failure that led to the hang-up.
        status = McsStatus.pendding;
        callback(McsEvent.pendding, result.mcsError, result.description, null);
    }

    /**
     * Reloads the three budgets from McsConfig. A missing key restores its count to 3, the
     * starting value. A non-numeric value throws NumberFormatException.
     */
    protected void initRetryTimes() {
        Logger.d("McsOperation", "initRetryTimes, cur retryTimesForSocket = " + retryCountForSocket + " cur retryTimesForHttp = "
                + retryCountForHttp + " cur retryTimesForService = " + retryCountForService);
        // socket重试次数
        if (McsConfig.get("Mcs_Network_RetryCount") != null) {
            retryCountForSocket.set(Integer.valueOf(McsConfig
                    .get("Mcs_Network_RetryCount")));
        } else {
            retryCountForSocket.set(3);
        }
        // http 重试次数
        if (McsConfig.get("Mcs_Http_RetryCount") != null) {
            retryCountForHttp.set(Integer.valueOf(McsConfig
                    .get("Mcs_Http_RetryCount")));
        } else {
            retryCountForHttp.set(3);
        }
        // mcsserver重试次数
        if (McsConfig.get("Mcs_Service_RetryCount") != null) {
            retryCountForService.set(Integer.valueOf(McsConfig
                    .get("Mcs_Service_RetryCount")));
        } else {
            retryCountForService.set(3);
        }
    }

    /**
     * 判断http错误码是否需要重试
     */
    private boolean isHttpRetryCode() {
        // Both the configured list and the response code must be non-empty; an empty list turns
        // HTTP-code retries off.
        if (StringUtil.isEmpty(McsConfig.get("Mcs_Http_RetryCode"))
                || StringUtil.isEmpty(result.httpCode)) {
            return false;
        }
        // Codes match as exact strings: with Mcs_Http_RetryCode set to 500,503 an httpCode of 503
        // matches, while an entry with a leading space would not.
        String[] errorCodes = McsConfig.get(
                "Mcs_Http_RetryCode").split(",");
        for (String errorCode : errorCodes) {
            if (errorCode.equals(result.httpCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断mcs返回错误需要重试
     */
    private boolean isMcsRetryCode() {
        // Same rule as isHttpRetryCode, applied to result.mcsCode and the Mcs_Service_RetryCode
        // list.
        if (StringUtil.isEmpty(McsConfig.get("Mcs_Service_RetryCode"))
                || StringUtil.isEmpty(result.mcsCode)) {
            return false;
        }
        String[] errorCodes = McsConfig.get(
                "Mcs_Service_RetryCode").split(",");
        for (String errorCode : errorCodes) {
            if (errorCode.equals(result.mcsCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否需要重试
     * 
     * @param req
     * @param checkMcsServerError
     * @return 不需要重试时返回true
     */
    protected boolean doNotRetry(final McsRequest req,
            boolean checkMcsServerError) {
        // Cleared by any of the three retryable cases below; a false return then means the error
        // is already handled, by a scheduled retry or by the final hang-up or failure.
        boolean noRetry = true;
        Logger.d("McsOperation", "doNotRetry, cur retryTimesForSocket = " + retryCountForSocket + " cur retryTimesForHttp = "
                + retryCountForHttp + " cur retryTimesForService = " + retryCountForService);
        // Socket errors are checked first, then no-response or listed HTTP codes, then listed
        // service codes only when checkMcsServerError is set; the first match decides, so one
        // failure spends at most one budget.
        if (result.mcsError == McsError.SocketError) {
            noRetry = false;
            // getAndDecrement tests the value before decrementing: a budget of 3 allows retries at
            // 3, 2 and 1, and the fourth socket failure sees 0 and hangs up.
            if (retryCountForSocket.getAndDecrement() > 0) {
                retry(req, Integer.valueOf(McsConfig
                        .get("Mcs_Network_RetryDelay")));
            } else {
                Logger.d("McsOperation", "doNotRetry hangup.");
                // Exhausted socket retries hang the operation up instead of failing it;
                // initRetryTimes then refills all three budgets.
                hangup();
                initRetryTimes();
            }
        } else if (result.mcsError == McsError.NoResponse
                || (result.mcsError == McsError.HttpError && isHttpRetryCode())) {
            noRetry = false;
            if (retryCountForHttp.getAndDecrement() > 0) {
                retry(req, Integer.valueOf(McsConfig
                        .get("Mcs_Http_RetryDelay")));
            } else {
                Logger.d("McsOperation", "doNotRetry httpRetry exceed.");
                // Exhausted HTTP retries end in doError, which fails the operation unless it is
                // already canceled or paused.
                doError();
                initRetryTimes();
            }
        } else if (checkMcsServerError && result.mcsError == McsError.McsError
                && isMcsRetryCode()) {
            noRetry = false;
            if (retryCountForService.getAndDecrement() > 0) {
                retry(req, Integer.valueOf(McsConfig
                        .get("Mcs_Service_RetryDelay")));
            } else {
                Logger.d("McsOperation", "doNotRetry serverRetry exceed.");
                doError();
                initRetryTimes();
            }
        }
        if (!noRetry) {
            return false;
        }
        Logger.d("McsOperation", "No need to do retry.");
        return true;
    }

    private void retry(final McsRequest req, int delay) {
        Logger.d("McsOperation", "doNotRetry retry again,delay = " + delay);
        // Each retry creates a new Timer, and its thread resends after delay ms, then ends. The
        // retry callback below fires at once on the calling thread.
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myTimer.cancel();
                Logger.d("McsOperation", "doNotRetry retry again.");
                // A null request falls back to retryExec, which is empty here; subclasses override
                // it to redo their work without a request object.
                if (null != req) {
                    req.send();
                } else {
                    retryExec();
                }
            }
        }, delay);

        com.huawei.mcs.base.constant.McsCallbackParam nParam = new com.huawei.mcs.base.constant.McsCallbackParam();
        // The retry event carries the delay as intParam[0], for example {2000} when the configured
        // delay is 2000 ms.
        nParam.intParam = new int[] { delay };
        callback(McsEvent.retry, result.mcsError,
                result.description, nParam);
    }

    public void retryExec() {
    }

    protected void doError() {
        // A stateError is only logged: status stays as it is and no error callback is sent.
        if (result.mcsError == McsError.stateError) {
            Logger.e("McsOperation",
                    "doError, event = error, mcsError = stateError");
        } else {
            // A canceled or paused operation keeps that state and gets no error callback.
            if (status == McsStatus.canceled || status == McsStatus.paused) {
                Logger.e("McsOperation",
                        "doError, event = error, curStatus = " + status);
                return;
            }

            status = McsStatus.failed;
            callback(McsEvent.error, result.mcsError,
                    result.description, null);
        }
    }

    /**
     * 设置操作特定选项<br>
     * 
     * @param opt 选项关键字与选项值<br>
     */
    public void option(Map<String, String> opt) {
    };

    /**
     * Kind of operation stored in the type field; nothing in this class branches on it.
     */
    public enum Type {
        trans, file, sms, share,
    }
}
