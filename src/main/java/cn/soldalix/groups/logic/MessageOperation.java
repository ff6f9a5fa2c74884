package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.EvaluationServer;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Operations on a message card: the members to appraise for a message (request 9996; the request
 * data is an OperationData naming the message) and saving an appraisal of one of them (9995).
 */
public class MessageOperation extends BaseLogic {

    private final EvaluationServer server;

    public MessageOperation(Context context) {
        super(context);
        server = createServer(EvaluationServer.class);
    }

    /** The message an operation is about. */
    public static class OperationData {
        private final String groupNumber;
        private final String msgId;
        private final String title;
        private final String type;

        OperationData(String groupNumber, String msgId, String title, String type) {
            this.groupNumber = groupNumber;
            this.msgId = msgId;
            this.title = title;
            this.type = type;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    public Call requestEvaluation(String msgId, MessageModel message, Response.ResponseListener listener) {
        String groupNumber = message == null ? null : message.getGroupNumber();
        Call call = server.getEvaluationMembers(msgId, groupNumber);
        OperationData data = new OperationData(groupNumber, msgId, message == null ? null : message.getTitle(),
                message == null ? null : message.getType());
        sendRequest(call, 9996, data, listener);
        return call;
    }

    /** Saves the user's appraisal (content) of the child gradeId for message msgId of a type (request 9995). */
    public Call submitEvaluation(String msgId, String gradeId, String type, String content, Response.ResponseListener listener) {
        java.util.Map<String, String> body = new java.util.HashMap<>();
        body.put("gradeId", gradeId);
        body.put("type", type);
        body.put("content", content);
        Call call = server.saveEvaluation(msgId, body);
        sendRequest(call, 9995, null, listener);
        return call;
    }
}
