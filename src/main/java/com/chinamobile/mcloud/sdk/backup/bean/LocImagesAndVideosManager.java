package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.chinamobile.mcloud.sdk.backup.manager.BackupApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local pictures and videos (from the media store), loaded in the background and reloaded
 * after uploads change what is backed up.
 */
public class LocImagesAndVideosManager {

    private static LocImagesAndVideosManager instance;

    private volatile List<String> mediaPaths = Collections.emptyList();
    private volatile boolean loaded;

    private LocImagesAndVideosManager() {
    }

    public static synchronized LocImagesAndVideosManager getInstance() {
        if (instance == null) {
            instance = new LocImagesAndVideosManager();
        }
        return instance;
    }

    /** Loads the media list in the background; refresh reloads it even when already loaded. */
    public void obtainMediaDataAll(boolean refresh) {
        final Context context = BackupApplication.mContext;
        if (context == null || (loaded && !refresh)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<String>();
                query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, paths);
                query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, paths);
                mediaPaths = paths;
                loaded = true;
            }
        }, "LocImagesAndVideos").start();
    }

    private static void query(Context context, android.net.Uri uri, String column, List<String> out) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // No permission to read the media store: the list stays as it was.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
