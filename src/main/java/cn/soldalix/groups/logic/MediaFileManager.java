package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The local copies of a message's media (class audio, accompaniments): where a media file is kept
 * for a user, and downloading it there. A finished download is announced by the local broadcast
 * ACTION_DOWNLOAD_SUCCESSFUL with the file's "path" and the media's "media_id".
 */
public class MediaFileManager implements Response.ResponseListener {

    public static final String ACTION_DOWNLOAD_SUCCESSFUL = "com.cmcc.smartschool.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL";

    private static MediaFileManager instance;

    private final Context context;
    /** The paths being downloaded, so a media is fetched once at a time. */
    private final Set<String> running = new HashSet<>();

    private MediaFileManager(Context context) {
        this.context = context;
    }

    public static synchronized MediaFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaFileManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The file media is kept in for userId (it may not exist yet); null without a media dir or file id. */
    public static File getLocalFile(Media media, String userId) {
        File dir = MGApp.getAudioDir();
        if (media == null || dir == null) {
            return null;
        }
        String fileId = media.getFileId();
        if (StringUtils.isEmpty(fileId)) {
            return null;
        }
        String name = fileId.replaceAll("[^A-Za-z0-9._-]", "_");
        String fileName = media.getFileName();
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && !name.endsWith(fileName.substring(dot))) {
            name += fileName.substring(dot);
        }
        return new File(new File(dir, StringUtils.isEmpty(userId) ? "0" : userId), name);
    }

    public static File getMediaFile(Media media, String userId) {
        return getLocalFile(media, userId);
    }

    /** Downloads media into its local file, unless that download is already running. */
    public void download(Media media, String userId) {
        File file = getLocalFile(media, userId);
        if (file == null) {
            return;
        }
        synchronized (running) {
            if (!running.add(file.getPath())) {
                return;
            }
        }
        DownloadListenerHolder.DownloadRequest request = new DownloadListenerHolder.DownloadRequest();
        request.setUrl(WebUrls.getFileUrl(media.getFileId()));
        request.setFilePath(file.getPath());
        String mediaId = media.getId() == null ? "" : String.valueOf(media.getId());
        DownloadListenerHolder.getInstance(context).start(request, null, mediaId, this);
    }

    @Override
    public void onResponse(Response response) {
        if (!(response instanceof DownloadListenerHolder.DownloadResponse)) {
            return;
        }
        DownloadListenerHolder.DownloadResponse r = (DownloadListenerHolder.DownloadResponse) response;
        synchronized (running) {
            running.remove(r.getFilePath());
        }
        if (r.getStatus() == DownloadListenerHolder.DownloadResponse.DONE) {
            Intent intent = new Intent(ACTION_DOWNLOAD_SUCCESSFUL);
            intent.putExtra("path", r.getFilePath());
            intent.putExtra("media_id", (String) r.getRequestInfo().getData());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
