/*
 * Finds the local file path after a camera or picker activity returns. It tries first the
 * EXTRA_OUTPUT Uri the request carried, then the result's data Uri. getPath returns the path of a
 * file Uri directly, and reads the MediaStore DATA column of a content Uri with a one-row query;
 * other schemes give null.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、选图返回后，找出媒体文件的本地路径。
 */
public final class MediaResultUtils {

    private static final String TAG = "MediaResultUtils";

    private MediaResultUtils() {
    }

    /**
     * 先看发出去的意图里指定的输出位置（拍照时照片写在那里），再看返回结果带的 Uri；
     * 都找不到时为 null。
     */
    public static String getPathFromResult(Context context, Intent requestIntent, Intent data) {
        if (requestIntent != null) {
            Uri output = requestIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A null or empty path from the output Uri falls through to the result's data Uri.
            String path = getPath(context, output);
            if (!StringUtils.isEmpty(path)) {
                return path;
            }
        }
        if (data != null) {
            return getPath(context, data.getData());
        }
        return null;
    }

    private static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content gives null without a query.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, and a null column value is returned as it is.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "query " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
