/*
 * Runs downloads on the IntentService worker thread: onCreate gets the DownloadModule download
 * manager, each intent supplies a URL, a size, a version and a build count, and onDestroy releases
 * the manager. A request is dropped when a download is already in progress.
 */
package cn.soldalix.groups.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.DownloadModule;
import cn.soldalix.groups.utils.StringUtils;

public class DownloadService extends IntentService implements DownloadListenerHolder.DownloadProgressListener {
    private DownloadModule.DownloadManager downloadManager;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Progress reports are received here but ignored.
     */
    @Override
    public void onProgress(Object url, long progress, int pos, long total) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = DownloadModule.DownloadManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        downloadManager.release();
    }

    /**
     * Skips intents whose URL fails the StringUtils check, or when downloadManager.isDownloading() is true.
     * Missing size and build count extras default to 0.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getStringExtra("extra_url");
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // An intent that arrives while a download runs is discarded, not deferred.
        if (downloadManager.isDownloading()) {
            return;
        }

        long fileSize = intent.getLongExtra("file_size", 0L);
        String version = intent.getStringExtra("apk_version");
        int count = intent.getIntExtra("apk_build_count", 0);

        // The service registers itself as the progress listener before the download starts.
        downloadManager.setProgressListener(this);
        downloadManager.download(url, fileSize, version, count, true, null);
    }
}
