package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DailyArticleServer;
import cn.soldalix.groups.logic.transport.data.welcome.articles.DailyArticleListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.List;

import retrofit2.Call;

/**
 * 每日一文 of the freshmen welcome: the articles a student chose in a publish (request 147458), those
 * the student may choose (147459), and the choice saved (147460).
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

    /** The articles the student studentId may choose in the publish publishId (request 147459). */
    public Call loadOptionalArticles(String publishId, String studentId, Response.ResponseListener listener) {
        Call call = server.getOptionalDailyArticleList(publishId, studentId);
        sendRequest(call, 147459, null, listener);
        return call;
    }

    /** Saves the student's choice, the whole of it (request 147460). */
    public Call saveStudentArticles(List<DailyArticleListResp.DailyArticleItem> items, String studentId,
                                    Response.ResponseListener listener) {
        Call call = server.saveDailyArticleInfo(items, studentId);
        sendRequest(call, 147460, null, listener);
        return call;
    }
}
