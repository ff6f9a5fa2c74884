/*
 * Wraps one shared OkHttp client for the transfers' blocking calls. post returns the answer's
 * text; download streams a response into a temporary file beside the target and renames it into
 * place; upload posts a file as raw bytes. Each call runs synchronously on the calling thread and
 * reports failure as null or false instead of throwing. Headers go through addHeaders, which skips
 * entries with a null key or value.
 */
package com.chinamobile.mcloud.sdk.trans;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkAppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The blocking HTTP calls of the transfers, run on TransferUtil's executor: asking the service
 * for a transfer address, fetching a file to disk and sending a file.
 */
public final class TransferHttp {

    /**
     * A single client serves every call, so all calls share its connection pool. The SDK's
     * configured timeouts are applied as milliseconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CloudSdkAppConfig.HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CloudSdkAppConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CloudSdkAppConfig.HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    private TransferHttp() {
    }

    /** Posts a body and gives the answer's text, null on failure. */
    public static String post(String url, String mediaType, String body, Map<String, String> headers) {
        // A null body is sent as an empty string.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(mediaType), body == null ? "" : body));
        addHeaders(builder, headers);
        // try-with-resources closes the response on every path, including after its body has been
        // read into a string.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // A non-2xx status or a missing body gives null, the same answer as a network error.
            return response.isSuccessful() && responseBody != null ? responseBody.string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Fetches url into target (through a .tmp file); false when anything fails. */
    public static boolean download(String url, File target) {
        File parent = target.getParentFile();
        // Missing parent folders are created first. If that fails, nothing is fetched.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Writing into a sibling temporary file means the target is only replaced by a complete
        // download. For example, photo.jpg is fetched into photo.jpg.tmp and renamed once the
        // stream ends.
        File tmp = new File(target.getPath() + ".tmp");
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The method returns the rename's result, so a download that could not be moved into
            // place counts as failed.
            return tmp.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            // On an error, any partly written temporary file is removed.
            tmp.delete();
            return false;
        }
    }

    /** Sends a local file's bytes to url; false when anything fails. */
    public static boolean upload(String url, File file, Map<String, String> headers) {
        // Directories and missing paths are refused before any request is made.
        if (!file.isFile()) {
            return false;
        }
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file));
        addHeaders(builder, headers);
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                // header replaces any earlier value with the same name, so each key is sent once.
                builder.header(header.getKey(), header.getValue());
            }
        }
    }
}
