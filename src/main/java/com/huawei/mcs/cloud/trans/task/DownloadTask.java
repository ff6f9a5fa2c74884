/*
 * Downloads a file over HTTP into a ".part" file beside the target, then renames it to the target
 * once complete. Bytes already in the part file are asked for again with a Range header. Progress
 * is reported per buffer, and the loop ends early when the task is stopped. Failures are reported
 * through fail, which marks the run failed so no success follows.
 */
package com.huawei.mcs.cloud.trans.task;

import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a cloud file (node.file.url) to node.localPath, resuming from what is already there.
 */
public class DownloadTask extends TransTask {

    public DownloadTask(TransNode node, TransCallback callback) {
        super(node, callback);
    }

    /** Where the file comes from. */
    protected String sourceUrl() {
        return node.file == null ? null : node.file.url;
    }

    @Override
    protected void transfer() throws IOException {
        String url = sourceUrl();
        // Missing input is reported as a failure and the method returns normally; runTransfer then
        // sees the failed flag and reports no success.
        if (url == null || url.length() == 0 || node.localPath == null) {
            fail(McsError.IllegalInputParam, "no download address or local path", null, null);
            return;
        }
        File target = new File(node.localPath);
        // The partial data lives under another name, so the target path only ever holds a complete
        // file.
        File part = new File(node.localPath + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long have = part.exists() ? part.length() : 0;
        Request.Builder rb = new Request.Builder().url(url);
        // Resumes the download; for example, a part file of 4096 bytes asks for "bytes=4096-".
        if (have > 0) {
            rb.header("Range", "bytes=" + have + "-");
        }
        try (Response rsp = McsHttpClient.client().newCall(rb.build()).execute()) {
            if (!rsp.isSuccessful() || rsp.body() == null) {
                fail(McsError.HttpError, "http status " + rsp.code(), String.valueOf(rsp.code()), null);
                return;
            }
            // Only a 206 answer means the server honoured the Range. A 200 answer carries the
            // whole file, so the part file is overwritten and counting restarts at 0.
            boolean append = have > 0 && rsp.code() == 206;
            if (!append) {
                have = 0;
            }
            long len = rsp.body().contentLength();
            // Total size: with 4096 bytes already held and a body of 1000, total is 5096. An
            // unknown body length falls back to node.file.size, or -1 when there is no file info.
            long total = len < 0 ? (node.file != null ? node.file.size : -1) : have + len;
            byte[] buf = new byte[McsHttpClient.bufferSize()];
            try (InputStream in = rsp.body().byteStream(); OutputStream out = new FileOutputStream(part, append)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Stopping leaves the part file for a later resume. The early return also
                    // skips the rename, and runTransfer reports nothing because isStopped() is
                    // true.
                    if (isStopped()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    have += n;
                    progress(have, total);
                }
            }
        }
        // An existing target is deleted first, because renameTo may refuse to replace a file.
        if (target.exists()) {
            target.delete();
        }
        // A failed rename becomes an IOException, which runTransfer reports as a SocketError
        // failure.
        if (!part.renameTo(target)) {
            throw new IOException("cannot move " + part + " to " + target);
        }
    }
}
