/*
 * Lists the phone's documents and archives for upload. It asks the media store's files table for
 * rows whose path ends in one of the suffixes, newest first. It keeps only paths that still name a
 * regular file and turns each row into a FileBean with its path, name, size and modification time
 * in milliseconds. The selection flag lives on each bean, and getPath gives the base activity the
 * bean's path. suffixes() feeds both the SQL filter and hasSuffix, so a subclass that overrides it
 * changes what scan lists.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.uploadui.adapter.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uploads the phone's documents and archives (doc, xls, ppt, pdf, txt, zip, rar, apk).
 */
public class CloudSdkUploadLocFileActivity extends CloudSdkUploadLocBaseActivity<FileBean> {

    /**
     * Lower-case endings with their dot; hasSuffix lower-cases the path first, so "Report.PDF"
     * matches ".pdf".
     */
    private static final String[] SUFFIXES = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt",
            ".zip", ".rar", ".apk"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_loc_file;
    }

    @Override
    protected String getTitleText() {
        return "选择文件";
    }

    @Override
    protected RecyclerBaseAdapter<FileBean, ?> createAdapter() {
        return new FileAdapter();
    }

    @Override
    protected List<FileBean> scan() {
        List<FileBean> list = new ArrayList<>();
        // The "external" files table covers every kind of file, not only audio, video or images.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED};
        StringBuilder selection = new StringBuilder();
        String[] suffixes = suffixes();
        String[] args = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            // Builds one "LIKE ?" clause per suffix joined by OR; with these 11 suffixes that is
            // 11 clauses, and args[i] "%.doc" matches any path ending in ".doc".
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args[i] = "%" + suffixes[i];
        }
        // try-with-resources closes the cursor; a null cursor is allowed here and ends the loop at
        // once.
        try (Cursor cursor = getContentResolver().query(uri, projection, selection.toString(), args,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 path, 1 size, 2 modification time.
                String path = cursor.getString(0);
                // Rechecks the ending in Java and drops rows whose path no longer names a regular
                // file, such as a deleted file or a directory.
                if (path == null || !hasSuffix(path) || !new File(path).isFile()) {
                    continue;
                }
                FileBean bean = new FileBean();
                bean.path = path;
                bean.name = new File(path).getName();
                bean.size = cursor.getLong(1);
                // The media store gives seconds; 1,600 s becomes 1,600,000 ms.
                bean.date = cursor.getLong(2) * 1000L;
                list.add(bean);
            }
        } catch (RuntimeException e) {
            // no readable media store: nothing to list
        }
        // Empty when the cursor is null or the query throws; a RuntimeException partway through
        // keeps the rows already added.
        return list;
    }

    /** The endings of the files listed. */
    protected String[] suffixes() {
        return SUFFIXES;
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the device language, so the match is the same
     * on every locale.
     */
    private boolean hasSuffix(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes()) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isSelected(FileBean item) {
        return item.isSelected;
    }

    @Override
    protected void setSelected(FileBean item, boolean selected) {
        item.isSelected = selected;
    }

    @Override
    protected String getPath(FileBean item) {
        return item.path;
    }
}
