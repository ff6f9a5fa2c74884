package com.huawei.mcs.cloud.f.e;

import com.huawei.mcs.cloud.file.cache.UploadPathCache;

/**
 * Bookkeeping of the local paths handed to uploads: added when queued, removed when done, all
 * dropped at sign-out. Kept in {@link UploadPathCache}.
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    public static c_2 c() {
        return INSTANCE;
    }

    public void a(String[] paths) {
        if (paths != null) {
            for (String p : paths) {
                UploadPathCache.getInstance().add(p);
            }
        }
    }

    public void b(String path) {
        UploadPathCache.getInstance().remove(path);
    }

    public void a() {
        UploadPathCache.getInstance().clear();
    }
}
