package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;

import java.io.File;
import java.util.HashSet;

/**
 * The storage roots mounted on the device: the primary one and removable cards.
 */
public class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * Root paths of every mounted storage volume, the primary one first.
     */
    public static HashSet<String> getMountedSdcards() {
        HashSet<String> roots = new HashSet<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            roots.add(Environment.getExternalStorageDirectory().getPath());
        }
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        if (context != null) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    String root = storageRoot(dir);
                    if (root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                        roots.add(root);
                    }
                }
            }
        }
        return roots;
    }

    /**
     * Root of a removable card other than the primary storage, or null when there is none.
     */
    public static String getSdcardforStore() {
        String primary = Environment.getExternalStorageDirectory().getPath();
        for (String root : getMountedSdcards()) {
            if (!root.equals(primary)) {
                return root;
            }
        }
        return null;
    }

    /**
     * The volume root of an app folder such as ROOT/Android/data/PKG/files.
     */
    private static String storageRoot(File appDir) {
        if (appDir == null) {
            return null;
        }
        String path = appDir.getPath();
        int index = path.indexOf("/Android/data/");
        return index > 0 ? path.substring(0, index) : null;
    }
}
