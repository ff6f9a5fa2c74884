package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MetaDataServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The score settings of a group (request 6659, a CategoryResp with the group's metaDatas), among them the
 * score type of a message type that the grading screens read by their key (m_homework_score_type,
 * m_recite_score_type: the value is the type, the value id the score type's id).
 */
public class ScoreDataLoader extends BaseLogic {

    private final MetaDataServer server;

    public ScoreDataLoader(Context context) {
        super(context);
        server = createServer(MetaDataServer.class);
    }

    public Call load(String groupId, String messageType, String userType, Response.ResponseListener listener) {
        Call call = server.getMetaDatas(null, groupId, null);
        sendRequest(call, 6659, null, listener);
        return call;
    }
}
