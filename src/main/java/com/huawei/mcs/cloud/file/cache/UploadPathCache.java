/*
 * Keeps one process-wide set of local paths. The set sits on a ConcurrentHashMap, so threads can
 * add, check and remove paths without locking. Null paths are ignored, and asking about one
 * answers false.
 */
package com.huawei.mcs.cloud.file.cache;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local paths whose upload is under way.
 */
public class UploadPathCache {
    private static final UploadPathCache INSTANCE = new UploadPathCache();
    /**
     * A set, so a path added twice is held once and one remove clears it.
     */
    private final Set<String> paths = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private UploadPathCache() {
    }

    public static UploadPathCache getInstance() {
        return INSTANCE;
    }

    public void add(String localPath) {
        if (localPath != null) {
            paths.add(localPath);
        }
    }

    public boolean contains(String localPath) {
        return localPath != null && paths.contains(localPath);
    }

    public void remove(String localPath) {
        if (localPath != null) {
            paths.remove(localPath);
        }
    }

    public void clear() {
        paths.clear();
    }
}
