package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Downloads a file (a Task: url and save path) through DownloadListenerHolder; the listener gets a
 * Result (request 769, the Task as its request data) with status Result.DONE (2) or FAILED (3).
 */
public class FileDownloadManager {

    private static FileDownloadManager instance;

    private final Context context;

    private FileDownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A file to download: where from, where to. */
    public static class Task extends DownloadListenerHolder.DownloadRequest {

        public String getSavePath() {
            return getFilePath();
        }

        public void setSavePath(String savePath) {
            setFilePath(savePath);
        }
    }

    /** How a download ended. */
    public static class Result extends Response {
        public static final int DONE = DownloadListenerHolder.DownloadResponse.DONE;
        public static final int FAILED = DownloadListenerHolder.DownloadResponse.FAILED;

        private int status;
        private String filePath;

        public int getStatus() {
            return status;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * Downloads task, reporting progress to progressListener when given; tag, when given, is the
     * request data instead of the task.
     */
    public void download(final Task task, DownloadListenerHolder.DownloadProgressListener progressListener,
            Object tag, final Response.ResponseListener listener) {
        DownloadListenerHolder.getInstance(context).start(task, progressListener, tag != null ? tag : task,
                new Response.ResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        if (listener == null) {
                            return;
                        }
                        Result result = new Result();
                        result.setRequestInfo(response.getRequestInfo());
                        result.setHttpCode(response.getHttpCode());
                        result.setError(response.getError());
                        if (response instanceof DownloadListenerHolder.DownloadResponse) {
                            DownloadListenerHolder.DownloadResponse r = (DownloadListenerHolder.DownloadResponse) response;
                            result.status = r.getStatus();
                            result.filePath = r.getFilePath();
                        } else {
                            result.status = Result.FAILED;
                            result.filePath = task.getFilePath();
                        }
                        listener.onResponse(result);
                    }
                });
    }
}
