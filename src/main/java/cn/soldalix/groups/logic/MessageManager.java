package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.api.MessageManagerServer;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Messages and groups for the payment, leave, phase and model-essay screens: the groups of a school
 * phase (378, the request data a MemberQuery naming the page), a group's info (the request id the
 * caller gives, through GroupManager, which keeps the group), sending a message (1026, through
 * MessageService, which keeps it), a message's header (the id the caller gives) and the messages of
 * an app session (1199).
 */
public class MessageManager extends BaseLogic {

    /** The kind of client this app is, as message headers name it. */
    public static final String CLIENT_TYPE = "android";

    private static MessageManager instance;

    private final MessageManagerServer server;

    public MessageManager(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        server = createServer(MessageManagerServer.class);
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /** The request data of a phase groups load: the page asked for (from 1). */
    public static class MemberQuery {
        private final int page;

        MemberQuery(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }

    public static String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    public static String getClientType() {
        return CLIENT_TYPE;
    }

    /** The messages kept for the group numbered groupNumber. */
    public static Uri getMessagesUri(String groupNumber) {
        return MessageService.getMessageUri(groupNumber);
    }

    /** One message of the group numbered groupNumber (for observing its changes). */
    public static Uri getMessageUri(String groupNumber, String msgId) {
        return Uri.withAppendedPath(getMessagesUri(groupNumber), msgId == null ? "" : msgId);
    }

    /** The groups of type in the school schoolId whose name holds nameKey, page page (request 378). */
    public Call loadPhaseMembers(String userId, String schoolId, String type, String nameKey, int page,
            Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(schoolId)) {
            params.put("schoolId", schoolId);
        }
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!StringUtils.isEmpty(nameKey)) {
            params.put("name", nameKey);
        }
        params.put("page", String.valueOf(page));
        Call call = server.getPhaseGroups(params);
        sendRequest(call, 378, new MemberQuery(page), listener);
        return call;
    }

    /** The group numbered groupId, asked as requestId; GroupManager keeps it for userId. */
    public void loadGroupInfo(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        GroupManager.getInstance(getContext()).getGroupInfo(requestId, groupId, userId, listener);
    }

    /** Sends message (request 1026) through MessageService; notify is the caller's flag, the send is the same. */
    public Call sendMessage(Message message, String userId, boolean notify, Response.ResponseListener listener) {
        return MessageService.getInstance(getContext()).sendMessage(message, userId, listener);
    }

    /** The header of message msgId in the group numbered groupNumber, asked as requestId. */
    public Call requestMessage(String userId, int requestId, String msgId, String groupNumber, RequestBody header,
            Response.ResponseListener listener) {
        RequestBody body = header != null ? header : RequestBody.create(MediaType.parse("application/json"), "{}");
        Call call = server.requestHeader(msgId, groupNumber, body);
        sendRequest(call, requestId, new MessageService.MessageRequest(groupNumber, userId), listener);
        return call;
    }

    /** A header's result is the message (its JSON): it is kept in the group's message table for the user. */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Object data = response.getData();
        Object request = response.getRequestInfo().getData();
        if (!(data instanceof MessageResponse) || ((MessageResponse) data).getCode() != 1
                || StringUtils.isEmpty(((MessageResponse) data).getResult())
                || !(request instanceof MessageService.MessageRequest)) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(((MessageResponse) data).getResult()).getAsJsonObject();
            MessageService.keep(getContext(), json, ((MessageService.MessageRequest) request).getUserId(), true);
        } catch (RuntimeException e) {
            // a result that is not a message keeps nothing
        }
    }

    /** The messages of the app session sessionId since ts (all when null) (request 1199). */
    public Call syncMessages(String userId, String sessionId, Long ts, Response.ResponseListener listener) {
        Call call = server.syncSessionMessages(sessionId, ts);
        sendRequest(call, 1199, null, listener);
        return call;
    }
}
