/*
 * Runs the long-lived background service that owns the MQTT push connection, the message store and
 * content transfers, and relays their results to one registered client callback. Remote callers
 * reach it through CoreServiceBinder, which forwards each call to the service it weakly
 * references. onCreate builds the callback invoker, then the message store, transfer manager and
 * MqttManager, because MqttManager is constructed with the store and the invoker; onStartCommand
 * rebuilds them in the same order when MqttManager is null. Connection attempts run on an executor
 * created with a pool size of one, and a static instance lets other code reach the callback
 * invoker.
 */
package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.CoreServiceCallback;
import cn.soldalix.groups.logic.ActivityStateHelper;
import cn.soldalix.groups.logic.ContentSyncManager;
import cn.soldalix.groups.logic.MessageStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 核心后台服务，所有核心操作都在这里进行，并转发回应给上层
 */
public class CoreService extends Service implements MqttManager.MqttListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
     * older instance's teardown cannot wipe a newer instance; getCallbackInvoker reads it.
     */
    private static CoreService instance;

    /**
     * All service events share one debug tag so they can be filtered together.
     */
    private void log(String format) {
        LogUtils.debug("CoreServiceEvent", format);
    }
    /**
     * Reads the connection details from the UserInfo singleton and asks MqttManager to connect,
     * returning early when the MQTT server URI is empty. It is synchronized on the service, the
     * same monitor as handleStart, so a connect queued by onStartCommand and one reached through
     * handleStart do not interleave.
     */
    private synchronized void establishPushConnection() {
        log("establishPushConnection()");
        MqttManager mqMgr = null;
        // 建立推送链接
        UserManager.isLoggedIn(getApplicationContext());
        UserInfo info = UserInfo.getInstance();
        String userName = info.getUserId();
        String mqttUrl = info.getMqttServerUri();

        if (StringUtils.isEmpty(mqttUrl)) {
            log("establishPushConnection but mqttServerURI is NULL.");
            return;
        }

        String serverURI = info.getLoginName();

        // The URI from AppConfig replaces info.getLoginName() only when it is non-null.
        String tmpUri = AppConfig.AppEnvironment.getMqttServerOverride(serverURI);

        if (tmpUri != null) {
            serverURI = tmpUri;
        }

        // Requires mqttManager to be set; onCreate creates it and only onDestroy sets it back to
        // null.
        mqMgr = mqttManager;
        mqMgr.connectPush(mqttUrl,
                info.getClientId(),
                serverURI,
                info.getToken(), userName);

    }
    /**
     * Returns null when no service instance is alive, so callers must check before using the
     * invoker.
     */
    public static ServiceCallbackInvoker getCallbackInvoker() {
        return instance != null ? instance.callbackInvoker : null;
    }
    /**
     * 当网络状态变化时
     */
    private void onConnectivityChanged() {

    }
    /**
     * One binder per service, returned for every bind, so all bound clients share it.
     */
    private final CoreServiceBinder binder = new CoreServiceBinder(this);

    private MqttManager mqttManager;
    /**
     * Holds the service only through a WeakReference so the binder does not keep the service in
     * memory; every method forwards to getService(), which returns null once the service has been
     * collected.
     */
    private static final class CoreServiceBinder extends ICoreService.ICoreServiceStub {
        private WeakReference<CoreService> serviceRef;

        public CoreServiceBinder(CoreService service) {
            this.serviceRef = new WeakReference<CoreService>(service);
        }

        @Override
        public int sendMqttRequest(String topic, String content, String params, String contractId, String messageId, boolean transientMsg, String userIds) {
            return getService().sendMqttRequest(topic, content, params, contractId, messageId, transientMsg, userIds);
        }

        @Override
        public long getTransferState(long msgId) {

            return getService().getTransferState(msgId);
        }

        protected CoreService getService() {
            return serviceRef.get();
        }

        @Override
        public void startTransfer(long msgId, String fileName, String localPath, String fileType, String contractId, String messageId, boolean downloadDecrypt) {
            getService().startTransfer(msgId, fileName, localPath, fileType, contractId, messageId, downloadDecrypt);
        }

        @Override
        public void dispatchComponent(ComponentName componentName) {
            getService().dispatchComponent(componentName);
        }

        @Override
        public void unregisterCallback(CoreServiceCallback callbackProxy) {
            getService().unregisterCallback(callbackProxy);
        }

        @Override
        public void pauseTransfer(String userId, String groupId, String url) {
            getService().pauseTransfer(userId, groupId, url);
        }

        @Override
        public void queueTransfer(String userId, String groupId, String url, String crtTime) {
            getService().queueTransfer(userId, groupId, url, crtTime);
        }

        @Override
        public void registerCallback(CoreServiceCallback callbackProxy) {
            getService().registerCallback(callbackProxy);
        }

        @Override
        public void cancelTransfer(String localPath) {
            getService().cancelTransfer(localPath);
        }

        @Override
        public boolean logout(boolean force) {
            return getService().logout(force);
        }

        @Override
        public void reconnectMqtt() {
            getService().reconnectMqtt();
        }

        @Override
        public void setAutoReconnect(boolean reconnect) {
            getService().setAutoReconnect(reconnect);
        }
    }

    /**
     * Returns the same binder whatever the intent carries.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LogUtils.checkLogDir();

        // Releases any existing log writer before preparing a new one, so each service creation
        // starts from a fresh writer.
        LogUtils.releaseWriter();
        LogUtils.prepareWriter();

        log("onCreate()");
        // Order matters: getMqttManager passes messageStore and callbackInvoker to the MqttManager
        // constructor, so both must be assigned before the manager is built.
        callbackInvoker = getCallbackInvokerOrCreate();
        messageStore = getMessageStore();
        transferManager = getTransferManager();
        mqttManager = getMqttManager();
        messageStore.setCallbackInvoker(callbackInvoker);

        ActivityStateHelper.getInstance(getApplicationContext()).startWatchingScreen();
        transferManager.setMqttManager(mqttManager);
        transferManager.setCallbackInvoker(callbackInvoker);

        // The lock and condition are used only by logout, so logout must not run before onCreate.
        lock = new ReentrantLock();
        logoutCondition = lock.newCondition();

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        logoutReceiver = new LogoutReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver,
                new IntentFilter("com.cmcc.smartschool.action.MQTT_READY_TO_LOGOUT"));

        connectivityReceiver = new ConnectivityReceiver();
        // Connectivity changes come from the system, so this receiver uses the service's own
        // registerReceiver instead of the local manager.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        log("onCreate() finished.");
        // onStartCommand posts work to this executor; the system calls onCreate before
        // onStartCommand, so it is set by then.
        executor = ThreadPoolManager.getInstance().newFixedThreadPool(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        // Each teardown step is guarded by a null check and nulls its field afterwards, so a
        // second pass finds nothing left to release.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (mqttManager != null) {
            mqttManager.release();
            mqttManager = null;
        }
        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        if (executor != null) {
            ThreadPoolManager.shutdown(executor, 9);
        }
        ActivityStateHelper.getInstance(getApplicationContext()).stopWatchingScreen();
    }

    /**
     * Returns START_STICKY on every path, so the system restarts the service after killing it,
     * possibly with a null intent. Example: login name "alice" with an idle manager queues
     * establishPushConnection, then also queues handleStart, which returns at once because the
     * name is not null and not "sys". With a null login name or "sys", the block below is skipped
     * and handleStart goes on to tryStartConnection.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        log("onStartCommand");
        UserInfo ui = UserInfo.getInstance();

        // Runs only for a login name that passes the StringUtils check and is not "sys". The rebuild
        // mirrors onCreate's order: the store gets the callback invoker before MqttManager is
        // constructed with it.
        if (!StringUtils.isEmpty(ui.getLoginName()) && !"sys".equals(ui.getLoginName())) {
            if (mqttManager == null) {
                log("mMqttMgr is null");
                messageStore = getMessageStore();
                messageStore.setCallbackInvoker(callbackInvoker);
                mqttManager = getMqttManager();
                transferManager = getTransferManager();
                transferManager.setMqttManager(mqttManager);
                transferManager.setCallbackInvoker(callbackInvoker);
            } else {
                // Queues a connect only when the manager is neither connected nor connecting, so
                // repeated start commands do not stack connection attempts.
                if (!mqttManager.isConnected() && !mqttManager.isConnecting()) {

                    log("mMqttMgr un connected");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            establishPushConnection();
                        }
                    });
                }
            }

        }
        // A do_nothing extra set to true skips handleStart; any reconnect queued above still runs.
        if (intent != null && intent.getBooleanExtra("do_nothing", false)) {
            log("onStartCommand return cause has intent extra do nothing");
            return START_STICKY;
        }
        if (mqttManager != null && mqttManager.isConnected()) {
            log("onstartcommand return cause mqtt is connected");
            return START_STICKY;
        }

        // Runs on the executor, after any establishPushConnection queued above.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleStart(intent, startId);
            }
        });

        return START_STICKY;
    }

    /**
     * Continues only when the login name is null or "sys"; any other name returns at once. The test
     * here is a plain null check, not the StringUtils check used in onStartCommand.
     */
    protected synchronized void handleStart(Intent intent, int startId) {
        UserInfo ui = UserInfo.getInstance();

        if (ui.getLoginName() != null && !"sys".equals(ui.getLoginName())) {
            return;
        }

        // tryStartConnection returns false when the user is not logged in, and nothing further
        // happens then.
        if (tryStartConnection()) {
            log("onstartcommand handleStart finished");
        }
    }


    /**
     * setCallback replaces any earlier callback, so only the most recent client receives events.
     */
    protected void registerCallback(CoreServiceCallback callback) {
        LogUtils.debug("CoreService", "registerCallback(" + callback + ")");
        log("registerCallback()");
        callbackInvoker.setCallback(callback);
    }

    /**
     * Wraps the single remote CoreServiceCallback and turns its RemoteExceptions into return
     * values or log lines, so service code can call out without handling binder failures.
     * setCallback and dispatchCallback are synchronized on the invoker; notifyProgress,
     * getClientState and callClient copy the field into a local first, so a concurrent change
     * cannot null it between the check and the call.
     */
    public final static class ServiceCallbackInvoker {
        private Context context;

        private ServiceCallbackInvoker(Context context, CoreService service) {
            this.context = context;
        }

        private void onComponentChanged(ComponentName name) {

        }


        protected synchronized void setCallback(CoreServiceCallback callback) {
            this.callback = callback;
        }

        protected synchronized void removeCallback(CoreServiceCallback callback) {
        }

        /**
         * A null message leaves the extra out instead of storing a null value.
         */
        public void sendKickOut(String message) {
            Intent intent = new Intent("com.cmcc.smartschool.action.KICK_OUT");
            if (message != null) {
                intent.putExtra("message", message);
            }

            dispatchCallback(intent);
        }
        /**
         * Progress is dropped silently when no client is registered; remote failures are only
         * logged.
         */
        public void notifyProgress(String url, long progress, long total, long speed) {
            CoreServiceCallback callback = this.callback;
            if (callback == null) {
                return;
            }

            try {
                callback.notifyProgress(url, progress, total, speed);
            } catch (DeadObjectException e) {
                LogUtils.error("ServiceCallbackInvoker", "notifyProgressChanged error.", e);
            } catch (RemoteException e) {
                LogUtils.error("ServiceCallbackInvoker", "notifyProgressChanged error.", e);
            }
        }
        public int getClientState() {
            CoreServiceCallback callback = this.callback;
            if (callback == null) {
                // 0 also stands for no registered client.
                return 0;
            } else {
                try {
                    return callback.getClientState();
                } catch (RemoteException e) {
                    // 回调不可用时按 0 处理
                }

                return 0;
            }
        }

        /**
         * An intent without an action throws. Returns false only for a
         * TransactionTooLargeException, so the caller can tell an oversized payload apart from
         * other failures. A missing client, a successful call and any other RemoteException all
         * give true.
         */
        public synchronized boolean dispatchCallback(Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                throw new RuntimeException("ServiceCallbackInvoker.callback but action is null.");
            }
            if (callback == null) {

                return true;
            }

            try {
                LogUtils.debug("ServiceCallbackInvoker", "Callback[" + intent + "]");
                callback.dispatchCallback(intent);
            } catch (DeadObjectException e) {
                LogUtils.error("ServiceCallbackInvoker", "Callback error.", e);
            } catch (RemoteException e) {
                LogUtils.error("ServiceCallbackInvoker", "Callback error.", e);
                // The version check comes first because TransactionTooLargeException exists only
                // from API 15, ICE_CREAM_SANDWICH_MR1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && e instanceof TransactionTooLargeException) {
                    return false;
                }
            }

            return true;
        }


        /**
         * Returns false when no callback is set or the remote call throws. Only then, and only
         * with forceBroadcast, the request is resent as an in-package broadcast through
         * GetDataReceiver.
         */
        public boolean callClient(String method, int taskId, Bundle args, boolean forceBroadcast) {
            boolean remote = true;
            CoreServiceCallback callback = this.callback;
            try {
                if (callback == null) {
                    // Throwing here sends the no-callback case into the same catch as a failed
                    // remote call, so both fall back the same way.
                    throw new RemoteException();
                }
                callback.callClient(method, taskId, args);
            } catch (RemoteException e) {
                remote = false;
                if (forceBroadcast) {
                    GetDataReceiver.sendRequestBroadcast(context, method, taskId, args);
                }
            }

            return remote;
        }

        /**
         * Written under the invoker's lock in setCallback; readers without the lock take a local
         * copy first.
         */
        private CoreServiceCallback callback;

    }

    /**
     * Tolerates a null intent and checks the action before stopping transfers.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if ("com.cmcc.smartschool.action.MQTT_READY_TO_LOGOUT".equals(action)) {
                stopTransfers();
            }
        }
    }

    /**
     * Every connectivity broadcast goes to onConnectivityChanged without the intent being read.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    }

    private MessageStore messageStore;

    public void dispatchComponent(ComponentName componentName) {
        callbackInvoker.onComponentChanged(componentName);
    }


    /**
     * When clientGrantTime is true the publish runs on a new thread and 1 is returned at once,
     * without waiting for publishText's result; otherwise the caller blocks and gets publishText's
     * own return value.
     */
    public int sendMqttRequest(String topic, String category, String content, String messageId, String contractId, boolean clientGrantTime, String callbackIds) {
        if (clientGrantTime) {
            new Thread() {
                @Override
                public void run() {
                    mqttManager.publishText(topic, category, content, messageId, contractId);
                }
            }.start();

            return 1;
        }

        return mqttManager.publishText(topic, category, content, messageId, contractId);
    }


    private ContentSyncManager transferManager;

    /**
     * Lazily creates the store once; the second check inside the class lock makes two threads that
     * pass the first check together still build only one store.
     */
    protected MessageStore getMessageStore() {
        if (messageStore == null) {
            synchronized (CoreService.class) {
                if (messageStore == null) {
                    messageStore = new MessageStore(getApplicationContext());
                }
            }
        }

        return messageStore;
    }

    /**
     * Nothing in this class signals logoutCondition, so the wait in logout ends by timeout or
     * interrupt.
     */
    private Lock lock;
    private Condition logoutCondition;
    /**
     * 退出
     *
     * @return 总是返回 true
     */
    public boolean logout(boolean async) {
        log("logout " + async);

        stopTransfers();

        if (async) {
            try {
                lock.lock();
                log("sendUserLogout lock");
                logoutCondition.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // 等待被中断时继续退出流程
            } finally {
                lock.unlock();
                log("sendUserLogout unlock");
            }
        }

        UserManager.forgetUser();
        MqttManager mgr = mqttManager;
        if (async && mgr != null) {
            mgr.setAutoReconnect(false);
        }
        return true;
    }

    /**
     * Builds the manager with the current messageStore and callbackInvoker, so both must be
     * assigned first; onCreate and onStartCommand fetch them before calling this.
     */
    protected MqttManager getMqttManager() {
        if (mqttManager == null) {
            synchronized (CoreService.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager(getApplicationContext(), this, messageStore, callbackInvoker);
                    log("MqttManager Create:" + mqttManager.toString());
                }
            }
        }

        return mqttManager;
    }

    /**
     * Uses the same lazy, class-locked creation as getMessageStore.
     */
    protected ServiceCallbackInvoker getCallbackInvokerOrCreate() {
        if (callbackInvoker == null) {
            synchronized (CoreService.class) {
                if (callbackInvoker == null) {
                    callbackInvoker = new ServiceCallbackInvoker(getApplicationContext(), this);
                }
            }
        }

        return callbackInvoker;
    }

    private ExecutorService executor;


    /**
     * Returns true only when UserManager.isLoggedIn(this) passes and UserInfo.getInstance().s is false. Auto
     * reconnect is switched off before connecting.
     */
    protected boolean tryStartConnection() {

        if (UserManager.isLoggedIn(this) && !UserInfo.getInstance().s) {
            // Flushes pending log output before the connect attempt.
            LogUtils.flush();

            setAutoReconnect(false);
            establishPushConnection();
            return true;
        }

        return false;
    }

    /**
     * Unlike reconnectMqtt this has no null check, so it must only be called while a manager
     * exists.
     */
    public void setAutoReconnect(boolean autoConnect) {
        mqttManager.setAutoReconnect(autoConnect);
    }

    /**
     * Does nothing after the manager has been released.
     */
    public void reconnectMqtt() {
        if (mqttManager != null) {
            mqttManager.reconnect();
        }
    }

    /**
     * Called from logout and from LogoutReceiver; the null check covers a call made before
     * onCreate has set the transfer manager.
     */
    public void stopTransfers() {
        if (transferManager != null) {
            transferManager.stopAllTransfers();
        }
    }

    private ServiceCallbackInvoker callbackInvoker;
    private LogoutReceiver logoutReceiver;
    protected void unregisterCallback(CoreServiceCallback callback) {
        LogUtils.debug("CoreService", "unregisterCallback(" + callback + ")");
        log("unregisterCallback()");
        callbackInvoker.removeCallback(callback);
    }

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Calls ContentSyncManager.getInstance each time instead of caching; the transferManager field
     * holds the result.
     */
    protected ContentSyncManager getTransferManager() {
        return ContentSyncManager.getInstance(getApplicationContext());
    }

    /**
     * This and the transfer methods below pass their arguments straight to transferManager and
     * need onCreate to have run.
     */
    public void pauseTransfer(String currentUserId, String fileId, String filePath) {
        transferManager.pauseTransfer(currentUserId, fileId, filePath);
    }

    public void queueTransfer(String fileKey, String fileName, String parentId, String transferEntity) {
        transferManager.queueTransfer(fileKey, fileName, parentId, transferEntity);
    }

    public void cancelTransfer(String localPath) {

        transferManager.cancelTransfer(localPath);
    }

    public long getTransferState(long id) {
        return transferManager.getTransferState(id);
    }
    public void startTransfer(long id, String localPath, String remotePath, String savePath, String fileType, String fileId, boolean autoStart) {
        transferManager.startTransfer(id, localPath, remotePath, savePath, fileType, fileId, autoStart);
    }
}
