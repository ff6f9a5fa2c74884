package com.huawei.mcs.cloud.trans;

import com.huawei.mcs.cloud.file.cache.UploadPathCache;

/**
 * Bookkeeping of the local paths handed to uploads: added when queued, removed when done, all
 * dropped at sign-out. Kept in {@link UploadPathCache}.
 */
public class UploadPathRecorder {
    private static final UploadPathRecorder INSTANCE = new UploadPathRecorder();

    private UploadPathRecorder() {
    }

    public static UploadPathRecorder getInstance() {
        return INSTANCE;
    }

    public void add(String[] paths) {
        if (paths != null) {
            for (String p : paths) {
                UploadPathCache.getInstance().add(p);
            }
        }
    }

    public void remove(String path) {
        UploadPathCache.getInstance().remove(path);
    }

    public void clear() {
        UploadPathCache.getInstance().clear();
    }
}
