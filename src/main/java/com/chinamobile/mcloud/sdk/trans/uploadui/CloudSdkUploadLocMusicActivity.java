/*
 * Lists the audio the media store marks as music, newest first, for upload. It drops rows whose
 * path is not a regular file and turns each remaining row into a MusicBean holding the path,
 * display name, size and modification time in milliseconds. The selection flag is kept on the bean
 * itself, and getPath hands the base activity each bean's path.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.database.Cursor;
import android.provider.MediaStore;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.MusicBean;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.MusicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the phone's music (the media store's audio marked as music).
 */
public class CloudSdkUploadLocMusicActivity extends CloudSdkUploadLocBaseActivity<MusicBean> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_loc_music;
    }

    @Override
    protected String getTitleText() {
        return "选择音乐";
    }

    @Override
    protected RecyclerBaseAdapter<MusicBean, ?> createAdapter() {
        return new MusicAdapter();
    }

    @Override
    protected List<MusicBean> scan() {
        List<MusicBean> list = new ArrayList<>();
        // Projection order fixes the indexes read below: 0 path, 1 size, 2 modification time, 3
        // display name.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DISPLAY_NAME};
        // "!= ?" with "0" keeps every row whose IS_MUSIC value is non-zero.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // No suffix check here, unlike the file list; the audio table already limits the
                // rows.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                MusicBean bean = new MusicBean();
                bean.path = path;
                // Uses the display name if present, else the last path segment, so
                // "/sdcard/Music/a.mp3" gives "a.mp3".
                bean.name = cursor.getString(3) != null ? cursor.getString(3) : new File(path).getName();
                bean.size = cursor.getLong(1);
                // Seconds to milliseconds: 1,600 becomes 1,600,000.
                bean.date = cursor.getLong(2) * 1000L;
                list.add(bean);
            }
        } catch (RuntimeException e) {
            // no readable media store: nothing to list
        }
        // Empty if the cursor is null or the query throws; partial if a failure comes mid-loop.
        return list;
    }

    @Override
    protected boolean isSelected(MusicBean item) {
        return item.isSelected;
    }

    @Override
    protected void setSelected(MusicBean item, boolean selected) {
        item.isSelected = selected;
    }

    @Override
    protected String getPath(MusicBean item) {
        return item.path;
    }
}
