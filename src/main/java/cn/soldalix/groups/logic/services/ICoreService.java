package cn.soldalix.groups.logic.services;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.soldalix.groups.CoreServiceCallback;

/**
 * What the application asks of CoreService through its binder: push (MQTT) requests, file
 * transfers, logout, and the callback the service reports back through. The service runs in the
 * application's process, so the binder is used directly (asInterface gives the service's own
 * stub).
 */
public interface ICoreService extends IInterface {

    String DESCRIPTOR = "cn.soldalix.groups.logic.services.ICoreService";

    int sendMqttRequest(String topic, String content, String params, String contractId, String messageId,
            boolean transientMsg, String userIds) throws RemoteException;

    long getTransferState(long msgId) throws RemoteException;

    void startTransfer(long msgId, String fileName, String localPath, String fileType, String contractId,
            String messageId, boolean downloadDecrypt) throws RemoteException;

    void pauseTransfer(String userId, String groupId, String url) throws RemoteException;

    void queueTransfer(String userId, String groupId, String url, String crtTime) throws RemoteException;

    void cancelTransfer(String localPath) throws RemoteException;

    /** The page now on top of the app. */
    void dispatchComponent(ComponentName componentName) throws RemoteException;

    void setTopActivity(ComponentName componentName) throws RemoteException;

    void registerCallback(CoreServiceCallback callback) throws RemoteException;

    void unregisterCallback(CoreServiceCallback callback) throws RemoteException;

    /** Makes callback the one the service reports to. */
    void setServiceCallback(CoreServiceCallback callback) throws RemoteException;

    boolean logout(boolean force) throws RemoteException;

    void reconnectMqtt() throws RemoteException;

    void setAutoReconnect(boolean reconnect) throws RemoteException;

    /** The service's side of the binder. */
    abstract class ICoreServiceStub extends Binder implements ICoreService {

        public ICoreServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder, or null when binder is null or is no core service. */
        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICoreService ? (ICoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setTopActivity(ComponentName componentName) {
            try {
                dispatchComponent(componentName);
            } catch (RemoteException e) {
                // the service is in this process: dispatchComponent does not fail remotely
            }
        }

        @Override
        public void setServiceCallback(CoreServiceCallback callback) {
            try {
                registerCallback(callback);
            } catch (RemoteException e) {
                // as above
            }
        }
    }
}
