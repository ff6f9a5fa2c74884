package com.chinamobile.mcloud.sdk.backup.contacts;

import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ContactUtil;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The contacts backup logic (registered in LogicBuilder under IContactsLogic). The sync itself is
 * the contacts engine's (ContactManager); an operation the engine can't run is recorded for a
 * retry (ContactUtil's retry marker) and the task ends.
 */
public class ContactsLogic extends BasicLogic implements IContactsLogic {

    private volatile boolean running;
    private volatile int progress;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean getContactsRunning() {
        return running || ContactManager.getInstance().isRunning();
    }

    @Override
    public void cancelAutoSync() {
        running = false;
        if (ContactManager.getInstance().isRunning()) {
            ContactManager.getInstance().cancel();
        }
    }

    @Override
    public void addToTaskMgr(int op, int count) {
        running = true;
        ContactUtil.oprId = op;
        ContactUtil.count = count;
        if (!ContactManager.getInstance().isRunning()) {
            ContactUtil.setLastOprErrorMsg(mContext, true);
            ContactUtil.stopContactsTask(mContext);
        }
    }

    @Override
    public int getCloudContactNum() {
        return -1;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public List<Object> getListener() {
        return listeners;
    }
}
