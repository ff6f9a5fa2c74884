/*
 * Subclasses put their job in work(), which exec() runs on a pool thread between a started report
 * and a final success or error. The result object is the shared error channel: post() or work()
 * sets result.mcsError, and exec() reads it after work() returns, so a refused request fails the
 * operation even when no exception was thrown. Long loops poll stopped() so a cancel or pause ends
 * them at the next check. The static helpers turn nodes into cloud messages and back, and read,
 * check and write the phone's SMS rows for backup, count and restore.
 */
package com.huawei.mcs.cloud.msg.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.common.thread.ThreadPool;
import com.huawei.mcs.core.request.McsBaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Base of the message (SMS/MMS) operations: runs the work on the SDK's pool and reports to the msg
 * callback (started, progress, success, error, canceled, paused). The cloud's message store is
 * reached with JSON posts to the isbo open API (openApi/msg/...), with the account's headers;
 * the phone's own messages are read from and written to the SMS provider.
 */
public abstract class MsgOperation extends McsOperation {

    /** How many messages go in one request. */
    static final int BATCH = 50;

    /**
     * May be null, as with the idle operations that getInstance builds; report() then delivers
     * nothing and returns 0.
     */
    protected final MsgCallback msgCallback;

    protected MsgOperation(Object invoker, MsgCallback callback) {
        mInvoker = invoker;
        msgCallback = callback;
    }

    /** The operation's work, on a pool thread; a failure sets result and returns. */
    protected abstract void work() throws IOException;

    @Override
    public void exec() {
        // When preExec() refuses, the work is never queued and not even the started event is sent.
        if (!preExec()) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                report(McsEvent.started, null, null);
                try {
                    work();
                } catch (IOException | RuntimeException e) {
                    result.mcsError = McsError.SocketError;
                    result.description = String.valueOf(e.getMessage());
                }
                // cancel() and pause() have already sent their own event, so neither success nor
                // error is reported, and whatever work finished before the stop is kept.
                if (status == McsStatus.canceled || status == McsStatus.paused) {
                    return;
                }
                // post() may set mcsError and return null without throwing, and a subclass only
                // returns, so this check, not the catch, decides most failures.
                if (result.mcsError != null) {
                    doError();
                } else {
                    // The status is set before finished() so that listeners reached from the
                    // success report already see succeed.
                    status = McsStatus.succeed;
                    finished();
                }
            }
        });
    }

    /** Reports success; operations with counts override it. */
    protected void finished() {
        report(McsEvent.success, null, null);
    }

    @Override
    public void cancel() {
        if (preCancel()) {
            report(McsEvent.canceled, null, null);
        }
    }

    @Override
    public void pause() {
        if (prePause()) {
            report(McsEvent.paused, null, null);
        }
    }

    /** Whether the work should stop (canceled or paused meanwhile). */
    protected boolean stopped() {
        // Checked between batches or messages by the subclasses, so a stop only takes effect at
        // the next check.
        return status == McsStatus.canceled || status == McsStatus.paused;
    }

    @Override
    protected void callback(McsEvent event, McsError er, String dsc, McsCallbackParam nParam) {
        // Errors from the base operation are copied into result; only intParam is passed on, with
        // no nodes.
        if (er != null) {
            result.mcsError = er;
            result.description = dsc;
        }
        report(event, nParam == null ? null : nParam.intParam, null);
    }

    @Override
    public int mcsCallback(Object invoker, McsBaseRequest request, McsEvent event, McsCallbackParam param) {
        return 0;
    }

    protected int report(McsEvent event, int[] counts, MsgNode[] nodes) {
        if (msgCallback == null) {
            return 0;
        }
        McsCallbackParam param = new McsCallbackParam();
        // The array is passed as it is; backup and restore hand in clones, so their later
        // increments don't change counts already reported.
        param.intParam = counts;
        return msgCallback.msgCallback(mInvoker, this, event, param, nodes);
    }

    // ---- the cloud's message store ----

    /** One message as the cloud keeps it. */
    static class Msg {
        String id;
        String threadId;
        String body;
        String sender;
        String receiver;
        String date;
        String type;
        String box;
        boolean read;
        int locked;
        int count;
        String state;
    }

    static class Req {
        String account;
        List<Msg> msgs;
        List<String> ids;
        String[] threadIds;
        Boolean all;
        Integer start;
        Integer end;
        String order;
        String threadId;
        Boolean local;
    }

    static class Rsp {
        String resultCode;
        String desc;
        int total;
        List<Msg> msgs;
    }

    /** Posts the request to openApi/msg/NAME; null (with result set) when the cloud refused it. */
    protected Rsp post(String name, Req req) throws IOException {
        UserInfo user = CloudSdkAccountManager.getUserInfo();
        req.account = user.getAccount();
        // For example, the name "backup" posts to BASE_URL_ISBO followed by
        // /isbo/openApi/msg/backup.
        String url = CloudSdkBaseUrlConfig.BASE_URL_ISBO + "/isbo/openApi/msg/" + name;
        // The client is told to use TLS only when the URL starts with https; try-with-resources
        // closes the response on every return and throw.
        try (Response rsp = new McsHttpClient(url.startsWith("https")).post(url,
                JsonUtil.object2JsonString(req), "application/json;charset=UTF-8",
                NetworkUtil.constructXMLHeaderWithID(user.getAccount(), user.getToken()))) {
            // The HTTP code is recorded even when the request fails.
            result.httpCode = String.valueOf(rsp.code());
            if (!rsp.isSuccessful()) {
                result.mcsError = McsError.HttpError;
                result.description = "http status " + rsp.code();
                return null;
            }
            // A missing body reaches the parser as null, and an unparsable answer ends as
            // NoResponse.
            Rsp answer = JsonUtil.parseJsonObject(rsp.body() == null ? null : rsp.body().string(), Rsp.class);
            if (answer == null) {
                result.mcsError = McsError.NoResponse;
                result.description = "no answer";
                return null;
            }
            // Only the code "0" counts as success; any other code, a missing one included, is kept
            // in mcsCode.
            if (!"0".equals(answer.resultCode)) {
                result.mcsError = McsError.McsError;
                result.mcsCode = answer.resultCode;
                result.description = answer.desc;
                return null;
            }
            return answer;
        }
    }

    static Msg toMsg(MsgNode node) {
        Msg m = new Msg();
        m.id = node.id;
        m.body = node.body;
        m.sender = node.sender;
        m.receiver = node.receiver;
        m.date = node.date;
        // A node without a type goes up as SMS ("0"); MMS goes up as "1".
        m.type = node.msgType == null ? MsgNode.MsgType.sms.toString() : node.msgType.toString();
        m.box = node.boxType == null ? null : node.boxType.name();
        m.read = node.read;
        m.locked = node.locked;
        return m;
    }

    static MsgNode toNode(Msg m) {
        MsgNode node = new MsgNode();
        node.id = m.id;
        node.body = m.body;
        node.sender = m.sender;
        node.receiver = m.receiver;
        node.date = m.date;
        // Any type but "1" reads as SMS and any box but "outbox" as inbox; sent is derived from
        // the box, and count fills threadMsgCount for thread lists.
        node.msgType = MsgNode.MsgType.mms.toString().equals(m.type) ? MsgNode.MsgType.mms : MsgNode.MsgType.sms;
        node.boxType = "outbox".equals(m.box) ? MsgNode.BoxType.outbox : MsgNode.BoxType.inbox;
        node.sent = node.boxType == MsgNode.BoxType.outbox;
        node.read = m.read;
        node.locked = m.locked;
        node.threadMsgCount = m.count;
        return node;
    }

    static MsgNode[] toNodes(List<Msg> msgs) {
        if (msgs == null) {
            // An empty array rather than null, so callers can read length and report it.
            return new MsgNode[0];
        }
        MsgNode[] nodes = new MsgNode[msgs.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = toNode(msgs.get(i));
        }
        return nodes;
    }

    // ---- the phone's messages ----

    static final Uri SMS = Uri.parse("content://sms");
    static final Uri MMS = Uri.parse("content://mms");

    static ContentResolver resolver() {
        // A null context yields a null resolver, which every caller takes as no readable store.
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        return context == null ? null : context.getContentResolver();
    }

    /** How many rows the provider holds; 0 when it can't be read. */
    static int countOf(Uri uri) {
        ContentResolver cr = resolver();
        if (cr == null) {
            return 0;
        }
        // Only the _id column is asked for; a null cursor or a provider exception counts as 0.
        try (Cursor c = cr.query(uri, new String[]{"_id"}, null, null, null)) {
            return c == null ? 0 : c.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The phone's SMS of the threads (all when threadIds is null or empty), newest first. */
    static List<MsgNode> localSms(String[] threadIds) {
        List<MsgNode> nodes = new ArrayList<>();
        ContentResolver cr = resolver();
        if (cr == null) {
            return nodes;
        }
        String where = null;
        // One placeholder per id, e.g. three ids give "thread_id IN (?,?,?)", with the ids bound
        // as the selection arguments.
        if (threadIds != null && threadIds.length > 0) {
            StringBuilder sb = new StringBuilder("thread_id IN (");
            for (int i = 0; i < threadIds.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            where = sb.append(')').toString();
        }
        try (Cursor c = cr.query(SMS, new String[]{"_id", "address", "body", "date", "type", "read", "locked"},
                where, where == null ? null : threadIds, "date DESC")) {
            while (c != null && c.moveToNext()) {
                MsgNode node = new MsgNode();
                node.id = c.getString(0);
                // Type 2 is taken as sent and every other type as received; the address column
                // goes to receiver or sender to match.
                boolean sent = c.getInt(4) == 2;
                node.boxType = sent ? MsgNode.BoxType.outbox : MsgNode.BoxType.inbox;
                node.sent = sent;
                if (sent) {
                    node.receiver = c.getString(1);
                } else {
                    node.sender = c.getString(1);
                }
                node.body = c.getString(2);
                // The provider's millisecond date is stored as text, as MsgNode keeps it.
                node.date = String.valueOf(c.getLong(3));
                node.msgType = MsgNode.MsgType.sms;
                node.read = c.getInt(5) == 1;
                node.locked = c.getInt(6);
                nodes.add(node);
            }
        } catch (RuntimeException e) {
            // no readable store: nothing to back up
        }
        return nodes;
    }

    /** The address a message belongs to: its sender when received, its receiver when sent. */
    static String address(MsgNode node) {
        return node.boxType == MsgNode.BoxType.outbox ? node.receiver : node.sender;
    }

    /** Whether the phone already holds the SMS (same address, date and text). */
    static boolean hasLocal(ContentResolver cr, MsgNode node) {
        // String.valueOf turns null fields into "null", so no null selection argument reaches the
        // query; all three values must match exactly.
        try (Cursor c = cr.query(SMS, new String[]{"_id"}, "address = ? AND date = ? AND body = ?",
                new String[]{String.valueOf(address(node)), String.valueOf(node.date), String.valueOf(node.body)}, null)) {
            return c != null && c.getCount() > 0;
        } catch (RuntimeException e) {
            // A failed query counts as not held, so the message is then written.
            return false;
        }
    }

    /** Writes the SMS into the phone's store; false when the store refused it. */
    static boolean writeLocal(ContentResolver cr, MsgNode node) {
        ContentValues values = new ContentValues();
        values.put("address", address(node));
        values.put("body", node.body);
        try {
            // A null or non-numeric date throws NumberFormatException, and the row then gets the
            // current time.
            values.put("date", Long.parseLong(node.date));
        } catch (NumberFormatException e) {
            values.put("date", System.currentTimeMillis());
        }
        // 2 for outbox and 1 for inbox, the same values localSms reads back.
        values.put("type", node.boxType == MsgNode.BoxType.outbox ? 2 : 1);
        values.put("read", node.read ? 1 : 0);
        values.put("locked", node.locked);
        try {
            // A null row URI or a provider exception counts as refused, and restore then counts
            // the message as failed.
            return cr.insert(SMS, values) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
