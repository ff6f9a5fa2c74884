/*
 * Streams a local file to the cloud service's upload address in one POST. Progress is reported per
 * buffer as the body is written. The file's path is registered in UploadPathCache for as long as
 * the request runs, and a finally block always removes it. Headers carry the file name, target
 * catalog, account, token, digest and any extras. Stopping aborts the body with an IOException
 * that is then swallowed, so a stopped upload reports neither failure nor success.
 */
package com.huawei.mcs.cloud.trans.task;

import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.cloud.file.cache.UploadPathCache;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.core.config.SdkSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads node.localPath into the catalog node.catalogId (or node.file.parentCatalogId) of the user's cloud, telling progress as the
 * bytes go out. The account and token come from the SDK's settings (user_account, user_token).
 */
public class UploadTask extends TransTask {

    public UploadTask(TransNode node, TransCallback callback) {
        super(node, callback);
    }

    @Override
    protected void transfer() throws IOException {
        // Both input checks fail and return before the path is added to UploadPathCache, so they
        // need no cleanup.
        if (node.localPath == null) {
            fail(McsError.IllegalInputParam, "no local path", null, null);
            return;
        }
        final File file = new File(node.localPath);
        if (!file.isFile()) {
            fail(McsError.IllegalInputParam, "file not found: " + node.localPath, null, null);
            return;
        }
        UploadPathCache.getInstance().add(node.localPath);
        // The length is read once and declared as the body's length. Every progress call uses it
        // as the total.
        final long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buf = new byte[McsHttpClient.bufferSize()];
                long done = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // Throwing aborts the request mid-body; the catch below sees isStopped()
                        // and returns quietly.
                        if (isStopped()) {
                            throw new IOException("stopped");
                        }
                        sink.write(buf, 0, n);
                        done += n;
                        // Reports after each chunk; for example, a 10000-byte file read with a
                        // 4096-byte buffer reports 4096, 8192 and 10000.
                        progress(done, total);
                    }
                }
            }
        };
        // Uses node.catalogId first, then the parent catalog of node.file; with neither, the
        // header is sent empty.
        String catalog = node.catalogId != null ? node.catalogId : node.file != null ? node.file.parentCatalogId : null;
        // transferAddress() always ends with "/", so "upload" joins it directly. The file name is
        // URL-encoded as UTF-8 because header values cannot carry arbitrary characters; a space,
        // for example, becomes "+".
        Request.Builder rb = new Request.Builder().url(transferAddress() + "upload").post(body)
                .header("x-file-name", java.net.URLEncoder.encode(file.getName(), "UTF-8"))
                .header("x-catalog-id", catalog == null ? "" : catalog);
        String account = SdkSettings.get("user_account");
        String token = SdkSettings.get("user_token");
        // Account and token are optional; each header is sent only when its setting exists.
        if (account != null) {
            rb.header("x-account", account);
        }
        if (token != null) {
            rb.header("Authorization", token);
        }
        if (node.file != null && node.file.digest != null) {
            rb.header("x-digest", node.file.digest);
        }
        if (node.extras != null) {
            for (Map.Entry<String, String> e : node.extras.entrySet()) {
                // Entries with a null key or value are skipped, since OkHttp's header() does not
                // accept null.
                if (e.getKey() != null && e.getValue() != null) {
                    rb.header("x-ext-" + e.getKey(), e.getValue());
                }
            }
        }
        try (Response rsp = McsHttpClient.client().newCall(rb.build()).execute()) {
            // A non-2xx answer becomes an HttpError failure carrying the status code.
            if (!rsp.isSuccessful()) {
                fail(McsError.HttpError, "http status " + rsp.code(), String.valueOf(rsp.code()), null);
                return;
            }
            String contentId = rsp.header("x-content-id");
            // The content id is kept only when the service returns one and the node has file info
            // to hold it.
            if (contentId != null && node.file != null) {
                node.file.contentId = contentId;
            }
        } catch (IOException e) {
            // An IOException while stopped is the expected result of the abort in writeTo. Any
            // other IOException is rethrown, so runTransfer reports it as a SocketError.
            if (isStopped()) {
                return;
            }
            throw e;
        } finally {
            // Runs on every path after the path was added, including success, HTTP failure and
            // exceptions.
            UploadPathCache.getInstance().remove(node.localPath);
        }
    }
}
