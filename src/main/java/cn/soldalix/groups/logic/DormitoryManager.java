package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 选宿舍 of the freshmen welcome: the dormitory and bed a student holds in a publish (request 143368).
 */
public class DormitoryManager extends BaseLogic {

    private final DormitoryServer server;

    public DormitoryManager(Context context) {
        super(context);
        server = createServer(DormitoryServer.class);
    }

    public Call loadDormInfo(String publishId, String studentId, Response.ResponseListener listener) {
        Call call = server.getDormitoryUserDetail(publishId, studentId);
        sendRequest(call, 143368, null, listener);
        return call;
    }
}
