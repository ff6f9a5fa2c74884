package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;

/**
 * What a message's file or link can go to outside the app: downloading the file into a folder,
 * sharing the message through the system share sheet, signing in with QQ or the chat app (to bind
 * the account) and opening a mini program of the chat app.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /** The request code the QQ sign-in answers under (onActivityResult hands it to Tencent). */
    public static final int REQUEST_QQ_LOGIN = 11101;

    /** The request that binds the chat app's account (the reply is the user's login info). */
    public static final int REQUEST_WX_BIND = 29;

    private static FileDownloader instance;

    private final Context context;

    public FileDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FileDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloader(context);
        }
        return instance;
    }

    /** A file to download or a message to share. */
    public static class DownloadRequest {
        private String id;
        private String url;
        private String originalUrl;
        private String defaultUrl;
        private String savePath;
        private String title;
        private String subject;
        private String content;
        private String thumbnail;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }

        public void setDefaultUrl(String defaultUrl) {
            this.defaultUrl = defaultUrl;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Downloads request's url into its save path, under its title (else the last part of the url);
     * the outcome (a DownloadListenerHolder.DownloadResponse, request 769) goes to listener when
     * given. A request without url or save path does nothing.
     */
    public void download(Activity activity, DownloadRequest request, Response.ResponseListener listener) {
        if (request == null || StringUtils.isEmpty(request.getUrl()) || StringUtils.isEmpty(request.getSavePath())) {
            return;
        }
        String name = request.getTitle();
        if (StringUtils.isEmpty(name)) {
            String path = Uri.parse(request.getUrl()).getLastPathSegment();
            name = StringUtils.isEmpty(path) ? (StringUtils.isEmpty(request.getId()) ? "download" : request.getId()) : path;
        }
        DownloadListenerHolder.DownloadRequest r = new DownloadListenerHolder.DownloadRequest();
        r.setUrl(request.getUrl());
        r.setFilePath(new File(request.getSavePath(), name.replaceAll("[\\\\/:*?\"<>|]", "_")).getPath());
        DownloadListenerHolder.getInstance(context).start(r, null, request, listener);
    }

    /** Offers the message (subject, title, content and its url) to the apps that share text. */
    public void share(Activity activity, DownloadRequest request, Response.ResponseListener listener) {
        if (activity == null || request == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        append(text, request.getTitle());
        append(text, request.getContent());
        append(text, !StringUtils.isEmpty(request.getUrl()) ? request.getUrl() : request.getDefaultUrl());
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!StringUtils.isEmpty(request.getSubject())) {
            send.putExtra(Intent.EXTRA_SUBJECT, request.getSubject());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, request.getSubject()));
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(TAG, "no app shares text");
        }
    }

    private static void append(StringBuilder text, String part) {
        if (!StringUtils.isEmpty(part)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }

    /**
     * Signs in with QQ; the answer goes to listener. There is no QQ app here, so the sign-in
     * answers through the QQ SDK as it does when nothing signed in.
     */
    public void loginQq(Fragment fragment, IUiListener listener) {
        Tencent.onActivityResultData(REQUEST_QQ_LOGIN, Activity.RESULT_CANCELED, null, listener);
    }

    /**
     * Signs in with the chat app to bind it (bind) or to log in; the outcome goes to listener as
     * the reply to request REQUEST_WX_BIND. There is no chat app here, so no sign-in happens and
     * listener gets that request failed.
     */
    public void loginWx(Fragment fragment, final Response.ResponseListener listener, boolean bind) {
        if (listener == null) {
            return;
        }
        Request request = new Request();
        request.setRequestId(REQUEST_WX_BIND);
        request.setData(bind);
        final Response response = new Response();
        response.setRequestInfo(request);
        response.setError(new IOException("not signed in: no chat app"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response);
            }
        });
    }

    /** Opens the mini program userName at path in the chat app; false when no app opens it. */
    public boolean launch(Context context, String userName, String path) {
        Uri uri = Uri.parse("weixin://dl/business/").buildUpon()
                .appendQueryParameter("userName", userName == null ? "" : userName)
                .appendQueryParameter("path", path == null ? "" : path).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(TAG, "no app opens mini program " + userName);
            return false;
        }
    }

    /** Lets go of what the activity's shares and downloads held. */
    public void release(Activity activity) {
        release();
    }

    public void release() {
        synchronized (FileDownloader.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
