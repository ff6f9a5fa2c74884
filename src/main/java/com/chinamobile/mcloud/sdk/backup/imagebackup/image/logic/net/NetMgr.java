package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net;

import com.huawei.mcs.ability.net.c_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands network changes to the logics registered for them.
 */
public final class NetMgr {

    /** Told of each network change. */
    public interface INetChangeListener {
        void onNetChange(c_2 netInfo);
    }

    private static final NetMgr INSTANCE = new NetMgr();

    private final List<INetChangeListener> listeners = new CopyOnWriteArrayList<INetChangeListener>();

    private volatile c_2 curNetInfo;

    private NetMgr() {
    }

    public static NetMgr getInstance() {
        return INSTANCE;
    }

    /** The network state last told, or null before the first change. */
    public c_2 getCurNetInfo() {
        return curNetInfo;
    }

    public void reg(INetChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every registered listener of the new network state. */
    public void notifyNetChange(c_2 netInfo) {
        curNetInfo = netInfo;
        for (INetChangeListener listener : listeners) {
            listener.onNetChange(netInfo);
        }
    }
}
