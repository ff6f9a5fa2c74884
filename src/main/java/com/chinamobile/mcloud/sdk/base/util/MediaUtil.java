/*
 * Lists the device's videos from the media store, grouped first by parent folder and then by
 * calendar day. One query, ordered by modification time with the newest first, fills an
 * insertion-ordered map of folders. The map's order and each folder's list keep that ordering,
 * which byDay relies on to emit days newest first.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.chinamobile.mcloud.sdk.base.data.localfile.VideoBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.VideoInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media library.
 */
public class MediaUtil {

    private MediaUtil() {
    }

    /**
     * The device's videos by folder, newest first, each folder's videos grouped by day.
     */
    public static List<VideoFolderBean> getVideos(Context context) {
        List<VideoFolderBean> folders = new ArrayList<>();
        if (context == null) {
            return folders;
        }
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        Map<String, List<VideoInfoBean>> byFolder = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // Column indexes read below follow the order of the columns array; the cursor is
            // closed in finally even if reading fails.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                VideoInfoBean info = new VideoInfoBean();
                info.id = cursor.getLong(0);
                info.path = cursor.getString(1);
                info.name = cursor.getString(2);
                info.size = cursor.getLong(3);
                // The media store keeps modification time in seconds; it is scaled to milliseconds
                // for DateUtil.
                info.date = cursor.getLong(4) * 1000L;
                info.duration = cursor.getLong(5);
                // Rows with no path, or whose file is gone from disk, are skipped, so they count
                // towards no folder.
                if (info.path == null || !new File(info.path).exists()) {
                    continue;
                }
                String folder = new File(info.path).getParent();
                List<VideoInfoBean> list = byFolder.get(folder);
                if (list == null) {
                    list = new ArrayList<>();
                    byFolder.put(folder, list);
                }
                list.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Map.Entry<String, List<VideoInfoBean>> entry : byFolder.entrySet()) {
            VideoFolderBean folder = new VideoFolderBean();
            folder.path = entry.getKey();
            folder.name = new File(entry.getKey()).getName();
            folder.count = entry.getValue().size();
            // Every list holds at least one video, since a folder entry is made only when a video
            // is added; the first is that folder's most recently modified one.
            folder.firstVideoPath = entry.getValue().get(0).path;
            folder.videoBeanList = byDay(entry.getValue());
            folders.add(folder);
        }
        return folders;
    }

    /**
     * Groups by yyyyMMdd in the default time zone. Example: videos at 21:00 and 09:00 on one day
     * and one the day before give two VideoBeans, the first holding two videos and dated 21:00,
     * the time of its newest video.
     */
    private static List<VideoBean> byDay(List<VideoInfoBean> videos) {
        Map<String, VideoBean> days = new LinkedHashMap<>();
        for (VideoInfoBean info : videos) {
            String key = DateUtil.format(info.date, "yyyyMMdd");
            VideoBean day = days.get(key);
            if (day == null) {
                day = new VideoBean();
                day.date = info.date;
                day.list = new ArrayList<>();
                days.put(key, day);
            }
            day.list.add(info);
        }
        return new ArrayList<>(days.values());
    }
}
