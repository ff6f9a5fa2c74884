/*
 * A single holder per process keeps one OkHttpClient and the application context; uploadFile and
 * start each build an okhttp request through newRequest, which attaches the current token, and
 * enqueue it. Results are wrapped in a Response whose Request carries the request id and data,
 * then handed to deliver. Failures found before anything is sent, such as a missing upload file or
 * a url okhttp rejects, go through the same deliver path on the caller's thread. Downloads stream
 * into a sibling ".part" file and rename it onto the target only after the whole body has been
 * written.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Uploads files to the file server and downloads files from it, one call each, with the session
 * token. An upload answers request 768 with a MediaUploadInfo (its result's url and fileId) and
 * carries the UploadRequestData of the file; a download answers request 769 with a
 * DownloadResponse whose status is DONE when the file is written, FAILED otherwise. Listeners are
 * called on the http thread, as the retrofit engine calls them.
 */
public class DownloadListenerHolder {

    private static final String TAG = "DownloadListenerHolder";

    /** The file server's upload path (multipart, part "file"). */
    public static final String FILE_UPLOAD = "/commons/file/upload";

    /**
     * These ids are set on the Request of every Response built here, so one listener shared by
     * both kinds of call can tell an upload's answer from a download's.
     */
    public static final int REQUEST_UPLOAD = 768;
    public static final int REQUEST_DOWNLOAD = 769;

    /** Progress of a download: bytes so far, percent, total bytes (0 when unknown). */
    public interface DownloadProgressListener {
        /**
         * url is the DownloadRequest's url string; the method is called after every buffer
         * written, on the http thread, so pos can repeat and stays 0 when the length is unknown.
         */
        void onProgress(Object url, long progress, int pos, long total);
    }

    /** What to download (url) and where to write it (filePath). */
    public static class DownloadRequest {
        private String url;
        private String filePath;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    /** The answer to a download: status DONE or FAILED, and the file written. */
    public static class DownloadResponse extends Response {
        /**
         * start begins with FAILED and switches to DONE only after the ".part" file has been
         * renamed onto the target.
         */
        public static final int FAILED = 3;
        public static final int DONE = 2;

        private int status;
        private String filePath;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    /** The data of an upload's request: the local file, and the name and key it was sent with. */
    public static class UploadRequestData {
        private final String filePath;
        private final String fileName;
        private final String key;

        public UploadRequestData(String filePath, String fileName, String key) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.key = key;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Created by the first getInstance call and kept for the process, so the context of that first
     * call is the one kept.
     */
    private static DownloadListenerHolder instance;

    private final Context context;
    /**
     * One client for all uploads and downloads, so they share its connection pool and default
     * timeouts.
     */
    private final OkHttpClient http = new OkHttpClient();

    private DownloadListenerHolder(Context context) {
        // The application context is kept when there is one, so the process-wide holder does not
        // keep an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two holders.
     */
    public static synchronized DownloadListenerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadListenerHolder(context);
        }
        return instance;
    }

    /** Same as getInstance. */
    public static DownloadListenerHolder getHolder(Context context) {
        return getInstance(context);
    }

    private okhttp3.Request.Builder newRequest(String url) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        // The token is read for each request, so a login after the holder was created is picked
        // up; with an empty token neither header is sent.
        String token = UserInfo.getInstance().getToken();
        if (!StringUtils.isEmpty(token)) {
            builder.header("tokenId", token);
            builder.header("Authorization", token);
        }
        return builder;
    }

    /**
     * Uploads the file at path, under fileName (the file's own name when empty) and key when
     * given; category, when given, is sent along as the file's category.
     */
    public void uploadFile(String path, String fileName, String key, String category,
            final Response.ResponseListener listener) {
        final Request request = new Request();
        request.setRequestId(REQUEST_UPLOAD);
        File file = path == null ? null : new File(path);
        // With fileName empty and path "/a/b.jpg", name becomes "b.jpg"; a non-empty fileName is
        // used as given.
        String name = StringUtils.isEmpty(fileName) && file != null ? file.getName() : fileName;
        // The data is set before the file check, so even the immediate failure response carries
        // the UploadRequestData.
        request.setData(new UploadRequestData(path, name, key));
        // A null path, a missing file or a directory is answered at once with an IOException and
        // no http code, and the network is never used.
        if (file == null || !file.isFile()) {
            Response response = new Response();
            response.setRequestInfo(request);
            response.setError(new IOException("no file " + path));
            deliver(response, listener);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (!StringUtils.isEmpty(key)) {
            body.addFormDataPart("key", key);
        }
        if (!StringUtils.isEmpty(category)) {
            body.addFormDataPart("category", category);
        }
        okhttp3.Request call = newRequest(WebUrls.getBaseUrl() + FILE_UPLOAD).post(body.build()).build();
        http.newCall(call).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Response response = new Response();
                response.setRequestInfo(request);
                response.setError(e);
                deliver(response, listener);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response r) {
                Response response = new Response();
                response.setRequestInfo(request);
                // The http code is recorded before the body is examined, so error responses also
                // carry it.
                response.setHttpCode(r.code());
                try {
                    ResponseBody b = r.body();
                    if (r.isSuccessful() && b != null) {
                        // b.string() reads the whole body; a JSON parse error is a
                        // RuntimeException and is caught below, like an IOException.
                        response.setData(JsonUtils.getGson().fromJson(b.string(), MediaUploadInfo.class));
                    } else {
                        response.setError(new IOException("HTTP " + r.code() + " " + r.message()));
                    }
                } catch (IOException | RuntimeException e) {
                    response.setError(e);
                } finally {
                    // Closing releases the connection whether the body was read or not.
                    r.close();
                }
                deliver(response, listener);
            }
        });
    }

    /** Same as uploadFile. */
    public void upload(String path, String fileName, String key, String category,
            Response.ResponseListener listener) {
        uploadFile(path, fileName, key, category, listener);
    }

    /**
     * Downloads request's url into its filePath (through a ".part" file, so a failed download
     * leaves no file behind), reporting progress to progressListener when given.
     */
    public void start(final DownloadRequest request, final DownloadProgressListener progressListener,
            final Object tag, final Response.ResponseListener listener) {
        final Request requestInfo = new Request();
        requestInfo.setRequestId(REQUEST_DOWNLOAD);
        // When a tag is given, it replaces the DownloadRequest as the request data the listener
        // sees; the file path in the response still comes from request.
        requestInfo.setData(tag != null ? tag : request);
        okhttp3.Request call;
        try {
            // okhttp throws a RuntimeException here for a null or malformed url, so the caller
            // still gets a FAILED response instead of an exception.
            call = newRequest(request.getUrl()).build();
        } catch (RuntimeException e) {
            deliver(downloadResponse(requestInfo, request, DownloadResponse.FAILED, e), listener);
            return;
        }
        http.newCall(call).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(downloadResponse(requestInfo, request, DownloadResponse.FAILED, e), listener);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response r) {
                File target = new File(request.getFilePath());
                // For a target "/x/y.pdf" the bytes go to "/x/y.pdf.part" until the download is
                // complete.
                File part = new File(request.getFilePath() + ".part");
                int status = DownloadResponse.FAILED;
                IOException error = null;
                try {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        // A non-2xx answer is thrown into the catch below, so it takes the same
                        // cleanup and FAILED path as an I/O error.
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    File dir = target.getParentFile();
                    if (dir != null) {
                        // The result of mkdirs is ignored; if the directory cannot be made,
                        // FileOutputStream fails with an IOException.
                        dir.mkdirs();
                    }
                    // contentLength is -1 when the server sends no length, and that becomes 0
                    // here, which turns off the percent.
                    long total = body.contentLength() > 0 ? body.contentLength() : 0;
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (progressListener != null) {
                                progressListener.onProgress(request.getUrl(), done,
                                        total > 0 ? (int) (done * 100 / total) : 0, total);
                            }
                        }
                    } finally {
                        // The stream is closed before the rename so all bytes are flushed to the
                        // ".part" file.
                        out.close();
                    }
                    // The old target is deleted first because File.renameTo onto an existing file
                    // does not succeed on every platform.
                    target.delete();
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    status = DownloadResponse.DONE;
                } catch (IOException e) {
                    LogUtils.warn(TAG, "download of " + request.getUrl() + " failed: " + e.getMessage());
                    // Deleting the ".part" file after any I/O error keeps a partial download from
                    // being left beside the target.
                    part.delete();
                    error = e;
                } finally {
                    r.close();
                }
                DownloadResponse response = downloadResponse(requestInfo, request, status, error);
                // The status code is still available after close, because only the body is
                // released.
                response.setHttpCode(r.code());
                deliver(response, listener);
            }
        });
    }

    private static DownloadResponse downloadResponse(Request requestInfo, DownloadRequest request, int status,
            Throwable error) {
        DownloadResponse response = new DownloadResponse();
        response.setRequestInfo(requestInfo);
        response.setStatus(status);
        response.setFilePath(request.getFilePath());
        // error stays null for a DONE response and holds the cause for FAILED.
        response.setError(error);
        return response;
    }

    /**
     * With a null listener the response is dropped silently; both upload and download accept that.
     */
    private static void deliver(Response response, Response.ResponseListener listener) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
