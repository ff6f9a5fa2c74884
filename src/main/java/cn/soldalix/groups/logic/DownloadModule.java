/*
 * Checks for, offers and downloads app updates. checkVersionUpdate sends request 512. onResponse
 * stores the returned version info only when the reply code is 1, and saves null instead when that
 * info lacks a non-empty download uri. UpdatePrompt shows a dialog for stored info unless
 * UpdateState holds the same uri as put off, and its download button starts DownloadService with
 * the uri. DownloadManager is one process-wide instance on the application context; it streams
 * into a ".part" file, renames it when complete, and release() is the only way to stop a download
 * under way.
 */
package cn.soldalix.groups.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.api.CommonServer;
import cn.soldalix.groups.logic.services.DownloadService;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * App updates: the version check (request 512; an update found is kept for the next start,
 * GroupSettings.getCachedVersionInfo), the sync records (request 513, cached under
 * getRecordCacheKey()), the prompt that offers an update once per version (UpdatePrompt,
 * UpdateState), and the download of the new package (DownloadManager, run by DownloadService).
 */
public class DownloadModule extends BaseLogic {

    private static final String TAG = "DownloadModule";

    private final CommonServer commonServer;

    public DownloadModule(Context context) {
        super(context);
        commonServer = createServer(CommonServer.class);
    }

    /** The cache type and key of the sync records. */
    public static String getRecordCacheKey() {
        // The same string serves as both type and key in fetchRecords, so the cached reply of
        // request 513 sits under ("sync_records", "sync_records").
        return "sync_records";
    }

    public void checkVersionUpdate(Response.ResponseListener listener) {
        sendRequest(commonServer.checkVersionUpdate(), 512, null, listener);
    }

    /** Asks for the sync records after time (ms, 0 for all); the reply is cached. */
    public void fetchRecords(long time, Response.ResponseListener listener) {
        CacheKey key = new CacheKey();
        key.type = getRecordCacheKey();
        key.key = getRecordCacheKey();
        sendRequest(commonServer.getSyncRecords(time), 513, key, listener);
    }

    @Override
    public void onResponse(Response response) {
        // The base handling runs first for every reply; only request 512 gets the extra step
        // below.
        super.onResponse(response);
        if (response.getRequestInfo().getRequestId() == 512 && response.getData() instanceof CheckVersionUpdateResp) {
            CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
            // Any other code leaves the stored info untouched. Code 1 with a null or empty
            // download uri (e.g. uri "") saves null, so no package without a uri is offered at the
            // next start.
            if (resp.getCode() == 1) {
                CheckVersionUpdateResp.VersionInfo info = resp.getVersionInfo();
                GroupSettings.saveVersionInfo(getContext(),
                        info != null && info.getDownloadUri() != null && info.getDownloadUri().length() > 0 ? info : null);
            }
        }
    }

    /** Which update the user put off ("later"); the prompt is not shown again for it. */
    public static class UpdateState {
        private static final String PREFS = "update_state";
        private static final String KEY_DECLINED = "declined";

        /** Forgets the update put off, so the next check prompts again. */
        public static void reset(Context context) {
            // With the key removed, isDeclined is false for every uri.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_DECLINED).apply();
        }

        static boolean isDeclined(Context context, String downloadUri) {
            // equals is called on downloadUri, so it must not be null (show checks that first). A
            // new package with a different uri is not declined, so the prompt returns for it.
            return downloadUri.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(KEY_DECLINED, null));
        }

        static void decline(Context context, String downloadUri) {
            // Only one uri is kept; putting off a second update replaces the first.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DECLINED, downloadUri).apply();
        }
    }

    /** The offer to update now or later. */
    public static class UpdatePrompt {
        public static void show(final Activity activity, final CheckVersionUpdateResp.VersionInfo info) {
            final String uri = info.getDownloadUri();
            // Returns without a dialog for a null uri, a uri already put off, or an activity that
            // is finishing.
            if (uri == null || UpdateState.isDeclined(activity, uri) || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.update_prompt_title)
                    .setMessage(R.string.update_prompt_message)
                    .setPositiveButton(R.string.update_prompt_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // DownloadService reads the url from "extra_url". Choosing download
                            // records nothing, so the prompt can appear again for this uri.
                            Intent intent = new Intent(activity, DownloadService.class);
                            intent.putExtra("extra_url", uri);
                            activity.startService(intent);
                        }
                    })
                    .setNegativeButton(R.string.update_prompt_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateState.decline(activity, uri);
                        }
                    })
                    .show();
        }
    }

    /** Downloads a new package of the app, one at a time, and opens it for installing. */
    public static class DownloadManager {

        private static DownloadManager instance;

        private final Context context;
        private final OkHttpClient http = new OkHttpClient();
        /**
         * Both are volatile because download blocks on its caller's thread while isDownloading and
         * release may be called from other threads.
         */
        private volatile boolean downloading;
        private volatile boolean released;
        private DownloadListenerHolder.DownloadProgressListener listener;

        private DownloadManager(Context context) {
            // Keeping the application context means the shared instance holds no activity.
            this.context = context.getApplicationContext();
        }

        public static synchronized DownloadManager getInstance(Context context) {
            if (instance == null) {
                instance = new DownloadManager(context);
            }
            // Clears released on every call, so a manager released earlier can download again.
            instance.released = false;
            return instance;
        }

        /** A download is under way. */
        public boolean isDownloading() {
            return downloading;
        }

        /** Stops reporting; a download under way is abandoned. */
        public void release() {
            // The read loop checks released before each read, so a download stops after its
            // current chunk and its part file is deleted.
            released = true;
            listener = null;
        }

        public void setProgressListener(DownloadListenerHolder.DownloadProgressListener listener) {
            this.listener = listener;
        }

        /**
         * Downloads url (about fileSize bytes, 0 when unknown) into the app's files as the package
         * of version and build count; with install set, opens it for installing when complete.
         * Returns the file, or null when the download failed.
         */
        public File download(String url, long fileSize, String version, int count, boolean install, String fileName) {
            // download does network and disk work, so it must run off the main thread. downloading
            // stays true for the whole call and is cleared in the outer finally.
            downloading = true;
            // Falls back to internal files when external storage is unavailable and
            // getExternalFilesDir returns null.
            File dir = context.getExternalFilesDir("apk");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "apk");
            }
            dir.mkdirs();
            // For example, version "2.1" with count 5 gives update_2.1_5.apk, and no version with
            // count 0 gives update.apk. A given fileName is used as is.
            String name = fileName != null ? fileName : "update" + (version != null ? "_" + version : "")
                    + (count > 0 ? "_" + count : "") + ".apk";
            File target = new File(dir, name);
            // Writing into name.part and renaming only when the stream ends means target never
            // holds a half-written package.
            File part = new File(dir, name + ".part");
            try {
                okhttp3.Response response = http.newCall(new Request.Builder().url(url).build()).execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    // The response is closed before throwing; the catch below then deletes the
                    // part file and returns null.
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length, and then the caller's
                // fileSize is used. With both unknown, the percent stays 0.
                long total = body.contentLength() > 0 ? body.contentLength() : fileSize;
                long done = 0;
                byte[] buffer = new byte[8192];
                InputStream in = body.byteStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(part);
                    int n;
                    while (!released && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The listener is read once into a local, so a release() between the null
                        // check and the call cannot cause a NullPointerException.
                        DownloadListenerHolder.DownloadProgressListener l = listener;
                        if (l != null) {
                            // The percent uses long arithmetic, e.g. 4096 of 8192 bytes gives 50.
                            // Progress is reported on the downloading thread.
                            l.onProgress(url, done, total > 0 ? (int) (done * 100 / total) : 0, total);
                        }
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    response.close();
                }
                // A released download returns null like a failure, after removing its part file.
                if (released) {
                    part.delete();
                    return null;
                }
                // The old target is deleted first because renameTo can fail when the destination
                // already exists.
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException covers a url that OkHttp's Request.Builder cannot
                // parse.
                LogUtils.warn(TAG, "download of " + url + " failed: " + e.getMessage());
                part.delete();
                return null;
            } finally {
                downloading = false;
            }
            if (install) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                        context, context.getPackageName() + ".fileprovider", target)
                        : Uri.fromFile(target), "application/vnd.android.package-archive");
                // NEW_TASK is required because the application context starts the activity; the
                // read grant lets the installer open the content uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
            return target;
        }
    }
}
