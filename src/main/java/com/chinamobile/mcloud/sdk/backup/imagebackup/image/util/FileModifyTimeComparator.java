package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;

import java.util.Comparator;

/**
 * Orders files newest first by their last modify time, so the latest pictures back up first.
 */
public class FileModifyTimeComparator implements Comparator<FileBase> {

    @Override
    public int compare(FileBase left, FileBase right) {
        long l = left.getLastModifyTime();
        long r = right.getLastModifyTime();
        return l == r ? 0 : (l > r ? -1 : 1);
    }
}
