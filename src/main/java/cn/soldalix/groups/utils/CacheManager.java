/*
 * Process-wide singleton that deletes the data cache rooted at Utility.cacheRoot when clear() is
 * called, walking the tree depth first.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用的数据缓存（Utility 存取的 JSON 缓存）；退出登录时 clear() 清掉。
 */
public final class CacheManager {

    private static CacheManager instance;

    private final Context context;

    private CacheManager(Context context) {
        // The application context is kept when there is one, so the singleton holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance = new CacheManager(context);
        }
        return instance;
    }

    /** 删掉全部缓存文件 */
    public void clear() {
        delete(Utility.cacheRoot(context));
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete only removes empty folders; listFiles gives null
        // for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
