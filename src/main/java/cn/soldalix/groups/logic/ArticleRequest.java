package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DailyArticleServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 每日一文 of the freshmen welcome: the articles a student chose in a publish (request 147458).
 * A screen that changes the choice broadcasts ACTION_REFRESH locally, and the lists load again.
 */
public class ArticleRequest extends BaseLogic {

    public static final String ACTION_REFRESH = "cn.soldalix.groups.action.STUDENT_ARTICLES_REFRESH";

    private final DailyArticleServer server;

    public ArticleRequest(Context context) {
        super(context);
        server = createServer(DailyArticleServer.class);
    }

    /** The articles the student studentId chose in the publish publishId (request 147458). */
    public Call loadStudentArticles(String publishId, String studentId, Response.ResponseListener listener) {
        Call call = server.getDailyArticleSelectedList(publishId, studentId);
        sendRequest(call, 147458, null, listener);
        return call;
    }
}
