package com.chinamobile.mcloud.sdk.backup.contacts;

import java.util.List;

/**
 * The contacts backup as ContactUtil drives it: whether a sync runs, queuing and cancelling one,
 * its progress and listeners, and the cloud's contact count (-1 when unknown).
 */
public interface IContactsLogic {

    boolean getContactsRunning();

    void cancelAutoSync();

    /** Queues the contacts operation op (count: the contacts concerned). */
    void addToTaskMgr(int op, int count);

    int getCloudContactNum();

    void setProgress(int progress);

    /** The listeners told of the running sync's progress. */
    List<Object> getListener();
}
