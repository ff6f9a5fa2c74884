package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Courses and their categories. The messages of a course are kept in a table of their own,
 * CourseMessage_ID, which MGProvider serves under cm/cno/ID.
 */
public class CourseCategoryRequest extends BaseLogic {

    public CourseCategoryRequest(Context context) {
        super(context);
    }

    /**
     * The message table of course cId, or null for an id that is not a plain name (letters,
     * digits, "_"), so no other table can be reached through it.
     */
    public static String getTableName(String cId) {
        if (cId == null || !cId.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return "CourseMessage_" + cId;
    }

    /**
     * The evaluation of message msgId of a kind (type) in a group (request 1306, EvaluateResp);
     * with save the reply is kept in the user's cache.
     */
    public retrofit2.Call getEvaluateDetail(String userId, String type, boolean save, String msgId, String groupNumber,
            cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.EvaluationServer.class)
                .getEvaluateDetail(msgId, type, groupNumber);
        sendRequest(call, 1306, save ? buildCacheKey(userId, type, msgId, groupNumber) : null, listener);
        return call;
    }
}
