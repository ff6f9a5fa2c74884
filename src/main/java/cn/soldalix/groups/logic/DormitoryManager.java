package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.BedInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 选宿舍 of the freshmen welcome: the dormitory and bed a student holds in a publish (request 143368);
 * choosing one: the publish's floors (143369), a floor's dormitories (143370), a dormitory's beds (143371)
 * and the chosen bed saved (143372).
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

    /** The floors of the publish (request 143369). */
    public Call loadFloors(String publishId, Response.ResponseListener listener) {
        Call call = server.getDormitoryFloorInfos(publishId);
        sendRequest(call, 143369, null, listener);
        return call;
    }

    /** The dormitories of a floor of the publish (request 143370). */
    public Call loadDorms(String publishId, String floorId, Response.ResponseListener listener) {
        Call call = server.getDorms(publishId, floorId);
        sendRequest(call, 143370, null, listener);
        return call;
    }

    /** The beds of a dormitory (request 143371). */
    public Call loadBeds(String dormId, Response.ResponseListener listener) {
        Call call = server.getBeds(dormId);
        sendRequest(call, 143371, null, listener);
        return call;
    }

    /** The student's bed chosen in the publish (request 143372). */
    public Call saveBed(BedInfoResp choice, Response.ResponseListener listener) {
        Call call = server.saveBedInfo(choice);
        sendRequest(call, 143372, null, listener);
        return call;
    }
}
