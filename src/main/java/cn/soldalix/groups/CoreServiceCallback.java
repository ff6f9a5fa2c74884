package cn.soldalix.groups;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * 核心服务（CoreService）回调应用的接口：转发事件、请求应用发 http 请求、传输进度、取页面状态。
 * The methods may fail as remote calls do (RemoteException); the application implements
 * {@link CoreServiceCallbackStub}, whose named methods these calls reach.
 */
public interface CoreServiceCallback {

    /** 服务发出的事件（intent 的 action 为事件名） */
    void dispatchCallback(Intent intent) throws RemoteException;

    /** 请应用以 accountId 的身份发 requestId 号请求 */
    void callClient(String accountId, int requestId, Bundle params) throws RemoteException;

    /** 传输进度 */
    void notifyProgress(String key, long timeStamp, long progress, long maxLength) throws RemoteException;

    /** 应用当前的页面状态 */
    int getClientState() throws RemoteException;

    /** 应用一侧的实现 */
    abstract class CoreServiceCallbackStub implements CoreServiceCallback {

        public abstract void onCallbackReceived(Intent intent);

        public abstract void onHttpRequestFromService(String accountId, int requestId, Bundle params);

        public abstract void onProgressFromService(String key, long timeStamp, long progress, long maxLength);

        public abstract boolean isActivityVisible();

        public abstract int getPageState();

        @Override
        public void dispatchCallback(Intent intent) {
            onCallbackReceived(intent);
        }

        @Override
        public void callClient(String accountId, int requestId, Bundle params) {
            onHttpRequestFromService(accountId, requestId, params);
        }

        @Override
        public void notifyProgress(String key, long timeStamp, long progress, long maxLength) {
            onProgressFromService(key, timeStamp, progress, maxLength);
        }

        @Override
        public int getClientState() {
            return getPageState();
        }
    }
}
