package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * The file transfers the core service runs: each transfer (a long id) fetches a file from its
 * remote address into its save path, reporting progress to the application through the service's
 * callback (keyed by the remote address). A transfer's state is one of the STATE_ values.
 */
public class ContentSyncManager {

    private static final String TAG = "ContentSyncManager";

    public static final long STATE_NONE = 0;
    public static final long STATE_QUEUED = 1;
    public static final long STATE_RUNNING = 2;
    public static final long STATE_DONE = 3;
    public static final long STATE_PAUSED = 4;
    public static final long STATE_FAILED = -1;

    private static ContentSyncManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final OkHttpClient http = new OkHttpClient();
    private final Map<Long, Long> states = new ConcurrentHashMap<Long, Long>();
    private final Map<Long, Transfer> transfers = new ConcurrentHashMap<Long, Transfer>();
    /** Transfers waiting to be asked for: file key to its name, parent and entity. */
    private final Map<String, String[]> queued = new LinkedHashMap<String, String[]>();
    private MqttManager mqttManager;
    private CoreService.ServiceCallbackInvoker callbackInvoker;

    private ContentSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContentSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentSyncManager(context);
        }
        return instance;
    }

    /** The push connection the transfers of messages go with. */
    public void setMqttManager(MqttManager mqttManager) {
        this.mqttManager = mqttManager;
    }

    public void setCallbackInvoker(CoreService.ServiceCallbackInvoker callbackInvoker) {
        this.callbackInvoker = callbackInvoker;
    }

    private final class Transfer implements Runnable {
        final long id;
        final String localPath;
        final String remotePath;
        final String savePath;
        volatile boolean stopped;
        Future<?> future;

        Transfer(long id, String localPath, String remotePath, String savePath) {
            this.id = id;
            this.localPath = localPath;
            this.remotePath = remotePath;
            this.savePath = savePath != null ? savePath : localPath;
        }

        @Override
        public void run() {
            states.put(id, STATE_RUNNING);
            File target = new File(savePath);
            File part = new File(savePath + ".part");
            long started = System.currentTimeMillis();
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                okhttp3.Response response = http.newCall(new Request.Builder().url(remotePath).build()).execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                InputStream in = body.byteStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(part);
                } catch (IOException e) {
                    response.close();
                    throw e;
                }
                try {
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        long seconds = Math.max(1, (System.currentTimeMillis() - started) / 1000);
                        notifyProgress(remotePath, done, total, done / seconds);
                    }
                } finally {
                    out.close();
                    response.close();
                }
                if (stopped) {
                    return;
                }
                if (target.exists()) {
                    target.delete();
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                states.put(id, STATE_DONE);
            } catch (IOException | IllegalArgumentException e) {
                if (stopped) {
                    return;
                }
                LogUtils.warn(TAG, "transfer " + id + " failed: " + e.getMessage());
                part.delete();
                states.put(id, STATE_FAILED);
            } finally {
                synchronized (ContentSyncManager.this) {
                    if (transfers.get(id) == this) {
                        transfers.remove(id);
                    }
                }
            }
        }
    }

    private void notifyProgress(String key, long progress, long total, long speed) {
        CoreService.ServiceCallbackInvoker invoker = callbackInvoker;
        if (invoker != null) {
            invoker.notifyProgress(key, progress, total, speed);
        }
    }

    /** Starts (or, with autoStart false, only queues) transfer id of remotePath into savePath. */
    public synchronized void startTransfer(long id, String localPath, String remotePath, String savePath, String fileType,
            String fileId, boolean autoStart) {
        Transfer running = transfers.get(id);
        if (running != null && !running.stopped) {
            return;
        }
        if (remotePath == null || (savePath == null && localPath == null)) {
            states.put(id, STATE_FAILED);
            return;
        }
        Transfer transfer = new Transfer(id, localPath, remotePath, savePath);
        transfers.put(id, transfer);
        if (autoStart) {
            states.put(id, STATE_QUEUED);
            transfer.future = executor.submit(transfer);
        } else {
            states.put(id, STATE_PAUSED);
        }
    }

    /** The state of transfer id (STATE_NONE when unknown). */
    public long getTransferState(long id) {
        Long state = states.get(id);
        return state != null ? state : STATE_NONE;
    }

    /** Pauses the transfer that writes filePath. */
    public synchronized void pauseTransfer(String userId, String fileId, String filePath) {
        for (Transfer transfer : transfers.values()) {
            if (filePath != null && (filePath.equals(transfer.savePath) || filePath.equals(transfer.localPath))) {
                stop(transfer);
                states.put(transfer.id, STATE_PAUSED);
            }
        }
    }

    /** Remembers a transfer to be asked for later. */
    public synchronized void queueTransfer(String fileKey, String fileName, String parentId, String transferEntity) {
        queued.put(fileKey, new String[]{fileName, parentId, transferEntity});
    }

    /** Cancels the transfer that writes localPath and forgets it. */
    public synchronized void cancelTransfer(String localPath) {
        for (Transfer transfer : transfers.values()) {
            if (localPath != null && (localPath.equals(transfer.savePath) || localPath.equals(transfer.localPath))) {
                stop(transfer);
                transfers.remove(transfer.id);
                states.remove(transfer.id);
                new File(transfer.savePath + ".part").delete();
            }
        }
        queued.remove(localPath);
    }

    /** Stops every transfer (logout). */
    public synchronized void stopAllTransfers() {
        for (Transfer transfer : transfers.values()) {
            stop(transfer);
            states.put(transfer.id, STATE_PAUSED);
        }
        transfers.clear();
        queued.clear();
    }

    /** Kept messages being sent (their ids). */
    private final java.util.Set<String> syncing = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * Sends what a publish screen kept in the group's message table for userId and the server has
     * not taken yet (a negative id, see MessageService.saveMessage); channelId is the channel the
     * screen's message was kept on (its group number for a group's own messages). The local files
     * of each are uploaded first (MediaUploader), then it is dispatched, and the reply's message
     * takes its place. One whose upload fails stays kept for the next sync.
     */
    public void syncChannel(String channelId, String groupNumber, final String userId) {
        if (groupNumber == null || userId == null) {
            return;
        }
        final android.net.Uri uri = MessageService.getMessageUri(groupNumber);
        android.database.Cursor cursor = context.getContentResolver().query(uri, new String[]{"msgId", "json"},
                "userId=? AND msgId LIKE ?", new String[]{userId, "-%"}, null);
        if (cursor == null) {
            return;
        }
        java.util.List<String[]> kept = new java.util.ArrayList<String[]>();
        try {
            while (cursor.moveToNext()) {
                kept.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        for (String[] row : kept) {
            sendKept(uri, row[0], row[1], userId);
        }
    }

    /**
     * Sends the message msgId that a publish screen kept for userId and the server has not taken
     * yet, as syncChannel does; localId is the screen's own reference of it.
     */
    public void syncMessage(String localId, String msgId, String userId) {
        if (msgId == null || userId == null) {
            return;
        }
        android.database.Cursor cursor = context.getContentResolver().query(
                cn.soldalix.groups.logic.content.ContentUris2.MessageTable.URI, new String[]{"gNo", "json"},
                "msgId=? AND userId=?", new String[]{msgId, userId}, null);
        if (cursor == null) {
            return;
        }
        String groupNumber = null;
        String json = null;
        try {
            if (cursor.moveToFirst()) {
                groupNumber = cursor.getString(0);
                json = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        if (groupNumber != null) {
            sendKept(MessageService.getMessageUri(groupNumber), msgId, json, userId);
        }
    }

    /** Uploads the files of the kept message msgId (row rowId) and sends it, as syncMessage does. */
    public void uploadMedia(long rowId, String msgId, String userId) {
        syncMessage(String.valueOf(rowId), msgId, userId);
    }

    private void sendKept(final android.net.Uri uri, final String msgId, String json, final String userId) {
        final cn.soldalix.groups.logic.transport.data.Message message =
                cn.soldalix.groups.logic.transport.data.Message.fromJson(json);
        if (message == null || !syncing.add(msgId)) {
            return;
        }
        new cn.soldalix.groups.utils.MediaUploader(context, message, 0,
                new cn.soldalix.groups.utils.MediaUploader.Callback() {
                    @Override
                    public void onSuccess(cn.soldalix.groups.logic.transport.data.Message msg, int count) {
                        syncing.remove(msgId);
                        MessageService.getInstance(context).dispatch(msg, userId, uri);
                    }

                    @Override
                    public void onFailure(cn.soldalix.groups.logic.transport.data.Message msg, int count) {
                        syncing.remove(msgId);
                        LogUtils.warn(TAG, "upload of kept message " + msgId + " stopped at media " + count);
                    }

                    @Override
                    public void onProgress(int count) {
                    }
                });
    }

    /**
     * Sends the reply kept under the local id replyId (MessageService.saveReply) in the group's reply
     * table for userId: on success the kept copy takes the server's id and send state 0 (sent), on
     * failure send state 2 (failed), so it can be sent again.
     */
    public void syncReply(final String replyId, String groupNumber, final String userId) {
        if (replyId == null || groupNumber == null || userId == null) {
            return;
        }
        final android.net.Uri uri = MessageService.getReplyUri(groupNumber);
        String json = cn.soldalix.groups.logic.content.ContentHelper.readString(context.getContentResolver().query(uri,
                new String[]{"json"}, "rId=? AND userId=?", new String[]{replyId, userId}, null));
        if (json == null) {
            return;
        }
        cn.soldalix.groups.logic.transport.data.Reply reply = cn.soldalix.groups.logic.transport.data.Reply.fromJson(json);
        MessageService.getInstance(context).sendReply(reply, userId, new cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener() {
            @Override
            public void onResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {
                android.content.ContentValues values = new android.content.ContentValues();
                Object data = response.getData();
                cn.soldalix.groups.logic.transport.data.ReplyListResp resp = data instanceof cn.soldalix.groups.logic.transport.data.ReplyListResp
                        ? (cn.soldalix.groups.logic.transport.data.ReplyListResp) data : null;
                if (resp != null && resp.getCode() == 1) {
                    java.util.List<cn.soldalix.groups.logic.transport.data.Reply> sent = resp.getReplies();
                    if (sent != null && !sent.isEmpty() && sent.get(0) != null && sent.get(0).getId() != null) {
                        values.put("rId", String.valueOf(sent.get(0).getId()));
                        values.put("json", sent.get(0).toJson());
                    }
                    values.put("ls", 0);
                } else {
                    values.put("ls", 2);
                }
                context.getContentResolver().update(uri, values, "rId=? AND userId=?", new String[]{replyId, userId});
            }
        });
    }

    private void stop(Transfer transfer) {
        transfer.stopped = true;
        if (transfer.future != null) {
            transfer.future.cancel(true);
        }
    }
}
