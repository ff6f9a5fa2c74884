package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * A file row in a file list, with the check state its transfer task gives it.
 */
public class FileModel {

    private int checkStatus;

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}
