package com.chinamobile.mcloud.sdk.backup.imagebackup.config;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.List;

/**
 * Holds the files picked for a manual backup between the picker and the backup screen.
 */
public final class FileBases {

    private static final FileBases INSTANCE = new FileBases();

    private volatile List<FileBase> backupFileBaseList;

    private FileBases() {
    }

    public static FileBases getInstance() {
        return INSTANCE;
    }

    public List<FileBase> getBackupFileBaseList() {
        return backupFileBaseList;
    }

    public void setBackupFileBaseList(List<FileBase> list) {
        backupFileBaseList = list;
    }
}
