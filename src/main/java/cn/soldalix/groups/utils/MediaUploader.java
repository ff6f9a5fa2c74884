package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Uploads local files to the file server (request 768 of {@link DownloadListenerHolder}) one after
 * another, starting as soon as it is created, and reports on the main thread. Two forms:
 * <ul>
 * <li>a map of keys to local paths: {@link MediaUploadCallback#onMediaUploaded} gets the server's
 * result of each file under its key, or {@link MediaUploadCallback#onUploadFailed} at the first
 * failure. Nothing is reported to a fragment that is no longer added.</li>
 * <li>a message: its media whose file id is still a local file are uploaded in order from index;
 * each one then carries the server's file id and url (and keeps the local file as its local path).
 * {@link Callback#onProgress} gets the percent done, {@link Callback#onSuccess} the message and its
 * media count at the end, {@link Callback#onFailure} the message and the index of the media that
 * failed, so that a later upload can go on from there.</li>
 * </ul>
 */
public class MediaUploader {

    private static final String TAG = "MediaUploader";

    /** The result of uploading a map of files. */
    public interface MediaUploadCallback {
        void onMediaUploaded(HashMap<String, MediaUploadInfo.MediaUploadResult> result);

        void onUploadFailed();
    }

    /** The result of uploading a message's media. */
    public interface Callback {
        void onSuccess(Message msg, int count);

        void onFailure(Message msg, int count);

        void onProgress(int count);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Fragment fragment;
    private List<String> keys;
    private Map<String, String> paths;
    private HashMap<String, MediaUploadInfo.MediaUploadResult> results;
    private MediaUploadCallback uploadCallback;

    private Message message;
    private Callback callback;

    private int index;

    /** Uploads the files of paths (key to local path); the results come back under the same keys. */
    public MediaUploader(Context context, Fragment fragment, Map<String, String> paths, MediaUploadCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fragment = fragment;
        this.paths = paths;
        this.keys = new ArrayList<>(paths != null ? paths.keySet() : new ArrayList<String>());
        this.results = new HashMap<>();
        this.uploadCallback = callback;
        uploadNextFile();
    }

    /** Uploads the local media of message from media index on. */
    public MediaUploader(Context context, Message message, int index, Callback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.message = message;
        this.index = Math.max(0, index);
        this.callback = callback;
        uploadNextMedia();
    }

    private boolean isWaiting() {
        return fragment == null || fragment.isAdded();
    }

    private static boolean isLocalFile(String path) {
        return !StringUtils.isEmpty(path) && !StringUtils.isUrl(path) && new File(path).isFile();
    }

    private static MediaUploadInfo.MediaUploadResult resultOf(Response response) {
        if (response.getError() != null || !(response.getData() instanceof MediaUploadInfo)) {
            return null;
        }
        MediaUploadInfo info = (MediaUploadInfo) response.getData();
        return info.getCode() == 1 ? info.getResult() : null;
    }

    private void upload(String path, final ResultListener listener) {
        DownloadListenerHolder.getInstance(context).uploadFile(path, null, null, null, new Response.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                final MediaUploadInfo.MediaUploadResult result = resultOf(response);
                if (result == null) {
                    LogUtils.warn(TAG, "upload failed: " + response.getError());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    private interface ResultListener {
        void onResult(MediaUploadInfo.MediaUploadResult result);
    }

    private void uploadNextFile() {
        if (index >= keys.size()) {
            if (isWaiting() && uploadCallback != null) {
                uploadCallback.onMediaUploaded(results);
            }
            return;
        }
        final String key = keys.get(index);
        upload(paths.get(key), new ResultListener() {
            @Override
            public void onResult(MediaUploadInfo.MediaUploadResult result) {
                if (result == null) {
                    if (isWaiting() && uploadCallback != null) {
                        uploadCallback.onUploadFailed();
                    }
                    return;
                }
                results.put(key, result);
                index++;
                uploadNextFile();
            }
        });
    }

    private void uploadNextMedia() {
        List<Media> medias = message != null ? message.getMedias() : null;
        int count = medias != null ? medias.size() : 0;
        // Media already on the server (or without a file) are passed over.
        while (index < count && !isLocalFile(medias.get(index).getFileId())) {
            index++;
        }
        if (callback != null && count > 0) {
            callback.onProgress(index * 100 / count);
        }
        if (index >= count) {
            if (callback != null) {
                callback.onSuccess(message, count);
            }
            return;
        }
        final Media media = medias.get(index);
        final String path = media.getFileId();
        upload(path, new ResultListener() {
            @Override
            public void onResult(MediaUploadInfo.MediaUploadResult result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onFailure(message, index);
                    }
                    return;
                }
                media.setLocalPath(path);
                media.setFileId(!StringUtils.isEmpty(result.getFileId()) ? result.getFileId() : result.getId());
                String url = !StringUtils.isEmpty(result.getUrl()) ? result.getUrl() : result.getUri();
                if (!StringUtils.isEmpty(url)) {
                    media.setUri(url);
                }
                index++;
                uploadNextMedia();
            }
        });
    }
}
