/*
 * Keeps one FileObserver per watched path, in a map keyed by the resolved path. startWatch first
 * resolves the given path to its canonical form. It then runs FileUtil.getRealPath on the
 * lowercased form, and registers observers for that path and, recursively, for each of its
 * subdirectories. stopWatch resolves a path the same way so that its key matches. It then stops
 * and removes the observer for that path and for every key below it.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatFileObserverManager {
    private static final WeChatFileObserverManager INSTANCE = new WeChatFileObserverManager();
    private static final String TAG = "WeChatFileObserverManager";
    /**
     * Keys are resolved absolute paths. A path that is already present is not watched twice.
     */
    private Map<String, FileObserver> map = new HashMap<>();

    public static WeChatFileObserverManager getInstance() {
        return INSTANCE;
    }

    /**
     * Paths for which FileUtil.isHideFile is true are skipped. A directory's observer is
     * registered before its children are listed, so an empty or unlistable directory is still
     * watched. Only child directories are recursed into; plain files inside them get no observer
     * of their own.
     */
    private void innerStartWatch(File file, Handler handler, Context context) {
        if (FileUtil.isHideFile(file)) {
            LogUtil.d(TAG, "Skip hide file :" + file.getAbsolutePath());
            return;
        }
        String path = file.getAbsolutePath();
        if (null != map.get(path)) {
            LogUtil.d(TAG, "Skip duplicated path: " + path);
            return;
        }
        FileObserver observer = new WeChatFileObserver(path, handler, context);
        map.put(path, observer);
        observer.startWatching();
        LogUtil.i(TAG, "Start watch path: " + path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null == files || files.length <= 0) {
                LogUtil.e(TAG, "文件列表为空：" + path);
                return;
            }
            for (File childFile : files) {
                if (childFile.isDirectory()) {
                    innerStartWatch(childFile, handler, context);
                }
            }
        }
    }

    /**
     * A path that does not exist, or whose canonical form cannot be computed, is skipped and
     * nothing is registered. When getRealPath returns null, the canonical path is used with its
     * original case.
     */
    public void startWatch(String pathString, Handler handler, Context context) {
        File file = new File(pathString);
        if (!file.exists()) {
            LogUtil.e(TAG, "Skip not exist path: " + pathString);
            return;
        }
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            // 路径无法解析，放弃监听
            LogUtil.e(TAG, "Failed to parse path: " + pathString);
            return;
        }
        String real = FileUtil.getRealPath(path.toLowerCase());
        if (null == real) {
            // 无法获取真实路径，使用规范路径
            LogUtil.e(TAG, "Can't get real path of: " + pathString);
        } else {
            path = real;
        }
        LogUtil.d(TAG, "Real path of [" + pathString + "] is [" + path + "]");
        innerStartWatch(new File(path), handler, context);
    }

    public void stopWatch(String pathString) {
        if (null == pathString) {
            LogUtil.e(TAG, "Can't get path: " + pathString);
            return;
        }
        File file = new File(pathString);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            // 路径无法解析，放弃停止监听
            LogUtil.e(TAG, "Failed to parse path: " + pathString);
            return;
        }
        String real = FileUtil.getRealPath(path.toLowerCase());
        if (null == real) {
            // 无法获取真实路径，使用规范路径
            LogUtil.e(TAG, "Can't get real path of: " + pathString);
        } else {
            path = real;
        }
        // A key matches only when start and stop resolved the path through the same steps.
        FileObserver observer = map.remove(path);
        if (null != observer) {
            observer.stopWatching();
            LogUtil.i(TAG, "Stop watch path: " + pathString);
        } else {
            LogUtil.d(TAG, "Observer not exist for path: " + pathString);
        }
        // 删除观测者树形结构
        List<String> childPathList = new ArrayList<>();
        // Child keys are collected first and removed afterwards, because removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException. Appending the
        // separator limits the match to descendants: stopping /a/b removes /a/b/c but not /a/bc.
        for (Map.Entry<String, FileObserver> entry : map.entrySet()) {
            String p = entry.getKey();
            if (p.startsWith(path + File.separator)) {
                childPathList.add(p);
            }
        }
        for (String childPath : childPathList) {
            observer = map.remove(childPath);
            if (null != observer) {
                observer.stopWatching();
            }
        }
    }
}
