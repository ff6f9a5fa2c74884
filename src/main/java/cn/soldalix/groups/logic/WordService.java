/*
 * Each method builds one Retrofit call from the word server proxy, sends it through the inherited
 * sendRequest under its own fixed request id with no request data, and returns that call so the
 * caller keeps the request in flight.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.WordServer;
import cn.soldalix.groups.logic.transport.data.WordAnswerData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Word learning: answering a word (15621), new words (15622), words to review (15623) and the
 * student's word counts (15624), an article (15625).
 */
public class WordService extends BaseLogic {

    /**
     * Created once in the constructor by createServer and shared by all five requests.
     */
    private final WordServer server;

    public WordService(Context context) {
        super(context);
        server = createServer(WordServer.class);
    }

    public Call submitWord(WordAnswerData answer, Response.ResponseListener listener) {
        Call call = server.submitWord(answer);
        sendRequest(call, 15621, null, listener);
        return call;
    }

    /**
     * studentId, size and extension go to the server as given, with no checks here, so an empty or
     * zero size is left to the server.
     */
    public Call getNewWords(String studentId, int size, String extension, Response.ResponseListener listener) {
        Call call = server.getNewWords(studentId, size, extension);
        sendRequest(call, 15622, null, listener);
        return call;
    }

    /**
     * mastered is passed on as a string, unparsed, beside the page size.
     */
    public Call getReviewWords(String studentId, String mastered, int size, Response.ResponseListener listener) {
        Call call = server.getReviewWords(studentId, mastered, size);
        sendRequest(call, 15623, null, listener);
        return call;
    }

    public Call queryWordCount(String studentId, Response.ResponseListener listener) {
        Call call = server.getWordCount(studentId);
        sendRequest(call, 15624, null, listener);
        return call;
    }

    /**
     * All four ids and the fromWords flag go straight into the call, and because the request
     * carries no data, a reply handler can only tell it apart by 15625.
     */
    public Call getArticle(String articleId, String studentId, String groupNumber, String msgId, boolean fromWords,
            Response.ResponseListener listener) {
        Call call = server.getArticle(articleId, studentId, groupNumber, msgId, fromWords);
        sendRequest(call, 15625, null, listener);
        return call;
    }
}
