package cn.soldalix.groups.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileDownloadManager;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Opens the file of an attachment in an app that can show it. A file already on the device (of
 * the expected size, when the size is known) opens at once; otherwise, when download is set, it is
 * first downloaded from url into the app's file directory, its local path is kept on the
 * attachment's row (lUri of the row with that url in attachmentUri), and then it is opened.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void openFile(final Fragment fragment, final Uri attachmentUri, final String mimeType,
            final String url, String localPath, final String name, long size, boolean download,
            final int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.isFile() && (size <= 0L || file.length() == size)) {
                view(fragment, file, mimeType, name, requestCode);
                return;
            }
        }
        if (!download || StringUtils.isEmpty(url)) {
            return;
        }
        final Context context = fragment.getActivity().getApplicationContext();
        final File target = new File(MGApp.getFileDir(),
                StringUtils.isEmpty(name) ? String.valueOf(url.hashCode()) : new File(name).getName());
        FileDownloadManager.Task task = new FileDownloadManager.Task();
        task.setUrl(url);
        task.setSavePath(target.getPath());
        Toast.makeText(context, R.string.version_update_downloading, Toast.LENGTH_SHORT).show();
        FileDownloadManager.getInstance(context).download(task, null, null, new Response.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                FileDownloadManager.Result result = (FileDownloadManager.Result) response;
                if (result.getStatus() != FileDownloadManager.Result.DONE) {
                    Toast.makeText(context, R.string.version_update_download_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = result.getFilePath() != null ? result.getFilePath() : target.getPath();
                if (attachmentUri != null) {
                    ContentValues values = new ContentValues();
                    values.put("lUri", path);
                    context.getContentResolver().update(attachmentUri, values, "url=? OR rUri=?",
                            new String[]{url, url});
                }
                if (fragment.isAdded()) {
                    view(fragment, new File(path), mimeType, name, requestCode);
                }
            }
        });
    }

    /** Shows file in an app for its type (from mimeType, else from the name or the file's name). */
    private static void view(Fragment fragment, File file, String mimeType, String name, int requestCode) {
        String type = mimeType;
        if (StringUtils.isEmpty(type)) {
            type = MimeUtils.getMimeType(StringUtils.isEmpty(name) ? file.getName() : name);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                fragment.getActivity(), fragment.getActivity().getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file), StringUtils.isEmpty(type) ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.share_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }
}
