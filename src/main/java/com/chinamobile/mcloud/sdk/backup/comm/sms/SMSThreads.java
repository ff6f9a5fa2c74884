/*
 * Serializable bean for one conversation row. It holds the other party, the last message's snippet
 * and date, two separate counts, and the row's selection state. Values arrive only through setters
 * and are not checked.
 */
package com.chinamobile.mcloud.sdk.backup.comm.sms;

import java.io.Serializable;

/**
 * One conversation: the other party, its last message and how many messages it holds, and how much of it is selected.
 */
public class SMSThreads implements Serializable {

    /**
     * Held as an int, whereas IBackupLogic takes thread ids as strings, so callers convert it
     * before starting a backup or restore.
     */
    private int threadId;
    private String address;
    private String personName;
    private long date;
    private int messageCount;
    private int number;
    private String snippet;
    /**
     * selectAll and selectHalf are independent booleans. Nothing here keeps them exclusive, so
     * callers must set them consistently.
     */
    private boolean selectAll;
    private boolean selectHalf;

    private static final long serialVersionUID = 1L;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isSelectHalf() {
        return selectHalf;
    }

    public void setSelectHalf(boolean selectHalf) {
        this.selectHalf = selectHalf;
    }
}
