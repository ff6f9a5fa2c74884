/*
 * Copies a local image file into a folder under the shared Pictures directory on a background
 * thread, then tells the user how it went. Callers set showProgress and progressMessage first,
 * because save reads them once to decide whether to show a wait dialog that cannot be cancelled.
 * copy runs off the main thread and returns the new file's absolute path, or null. onPostExecute
 * runs back on the main thread: it closes the dialog, then either passes the path to
 * FileUtils.scanFile and shows successMessage, or shows the failure text.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import cn.soldalix.groups.R;

import java.io.File;
import java.util.Locale;

/**
 * 把看过的图片存进相册（外部存储的图片目录），在后台复制，完成后提示。
 */
public class ImageSaveTask {

    /**
     * Subfolder of the public Pictures directory that every copy goes into.
     */
    private static final String DIR_NAME = "Groups";

    private final Activity activity;
    private boolean showProgress;
    private CharSequence progressMessage;

    public ImageSaveTask(Activity activity) {
        this.activity = activity;
    }

    /** 复制期间显示等待框 */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressMessage(CharSequence message) {
        this.progressMessage = message;
    }

    /**
     * 把 localPath 复制成图片目录下的新文件（扩展名由 mimeType 定），加入相册；
     * 成功时提示 successMessage，失败时提示操作失败。
     */
    public void save(final String localPath, final String mimeType, final String successMessage) {
        final ProgressDialog dialog;
        // A finishing activity gets no dialog; dialog stays null and onPostExecute skips the
        // dismiss.
        if (showProgress && !activity.isFinishing()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(progressMessage);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            dialog = null;
        }
        // Runs on the thread pool, so a copy does not queue behind other AsyncTasks on the default
        // serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return copy(localPath, mimeType);
            }

            @Override
            protected void onPostExecute(String path) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (path != null) {
                    FileUtils.scanFile(activity, path);
                    ToastUtils.show(activity, successMessage);
                } else {
                    ToastUtils.show(activity, R.string.action_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null on every failure: empty path, no storage, source not a regular file, folder not
     * creatable, or a failed copy.
     */
    private static String copy(String localPath, String mimeType) {
        if (StringUtils.isEmpty(localPath) || !FileUtils.isSdCardAvailable()) {
            return null;
        }
        File source = new File(localPath);
        if (!source.isFile()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The extension is the part after "image/", lower-cased, with "jpeg" shortened; e.g.
        // "image/JPEG" gives "jpg". A null, non-image or bare "image/" type keeps "png".
        String ext = "png";
        if (mimeType != null && mimeType.startsWith("image/") && mimeType.length() > "image/".length()) {
            ext = mimeType.substring("image/".length()).toLowerCase(Locale.US);
            if ("jpeg".equals(ext)) {
                ext = "jpg";
            }
        }
        // The name comes from the current time in milliseconds, e.g. IMG_<millis>.jpg.
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + "." + ext);
        return FileUtils.copyFile(source, target) ? target.getAbsolutePath() : null;
    }
}
