/*
 * Plain holder for one run's counts, filled through setters and read through getters. Every count
 * starts at 0 until it is set, and nothing checks that the success, failure and duplicate counts
 * add up to totalNum.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

/**
 * Counts of one message backup or restore run.
 */
public class SMSResult {

    private int totalNum;
    private int succNum;
    private int failedNum;
    private int dupliNum;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getSuccNum() {
        return succNum;
    }

    public void setSuccNum(int succNum) {
        this.succNum = succNum;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(int failedNum) {
        this.failedNum = failedNum;
    }

    public int getDupliNum() {
        return dupliNum;
    }

    public void setDupliNum(int dupliNum) {
        this.dupliNum = dupliNum;
    }
}
