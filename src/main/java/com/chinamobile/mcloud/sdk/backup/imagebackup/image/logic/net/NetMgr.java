package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net;

import com.huawei.mcs.ability.net.NetStateInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands network changes to the logics registered for them.
 */
public final class NetMgr {

    /** Told of each network change. */
    public interface INetChangeListener {
        void onNetChange(NetStateInfo netInfo);
    }

    private static final NetMgr INSTANCE = new NetMgr();

    private final List<INetChangeListener> listeners = new CopyOnWriteArrayList<INetChangeListener>();

    private volatile NetStateInfo curNetInfo;

    private NetMgr() {
    }

    public static NetMgr getInstance() {
        return INSTANCE;
    }

    /** The network state last told, or null before the first change. */
    public NetStateInfo getCurNetInfo() {
        return curNetInfo;
    }

    public void reg(INetChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every registered listener of the new network state. */
    public void notifyNetChange(NetStateInfo netInfo) {
        curNetInfo = netInfo;
        for (INetChangeListener listener : listeners) {
            listener.onNetChange(netInfo);
        }
    }
}
