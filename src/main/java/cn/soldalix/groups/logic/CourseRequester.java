package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MediationCourseServer;
import cn.soldalix.groups.logic.transport.data.MediationCourseReq;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Course changes and substitutions: the course table of a period (15873), the courses one can
 * exchange with (15874), the periods (15875), the substitute teachers (15877), the user's own tables (2564), withdrawing the pending change (15876) and submitting
 * one (15878).
 */
public class CourseRequester extends BaseLogic {

    private final MediationCourseServer server;

    public CourseRequester(Context context) {
        super(context);
        server = createServer(MediationCourseServer.class);
    }

    public Call getCourseTable(String changeRequestId, String userId, String startTime, String endTime,
            Response.ResponseListener listener) {
        Call call = server.getCourseTable(changeRequestId, userId, startTime, endTime);
        sendRequest(call, 15873, null, listener);
        return call;
    }

    public Call getExchangeableCourses(String courseId, String startTime, String endTime,
            Response.ResponseListener listener) {
        Call call = server.getExchangeableCourses(courseId, startTime, endTime);
        sendRequest(call, 15874, null, listener);
        return call;
    }

    /**
     * The teachers who can take the course courseId in the period (request 15877); crossSubject
     * adds the teachers of other subjects in the group groupNumber.
     */
    public Call getSubstituteUsers(String courseId, String startTime, String endTime, String groupNumber,
            boolean crossSubject, Response.ResponseListener listener) {
        Call call = server.getSubstituteUsers(courseId, startTime, endTime, groupNumber, crossSubject ? "1" : null);
        sendRequest(call, 15877, null, listener);
        return call;
    }

    /** The user's own course tables (request 2564); params: userId, startDate, endDate. */
    public Call getPersonCourseTables(String userId, Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getPersonCourseTables(params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 2564, null, listener);
        return call;
    }

    /** The course tables of a class (request 2565, PersonCourseTableResp); params: groupNumber, startDate, endDate. */
    public Call getClassCourseTables(Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getClassCourseTables(params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 2565, null, listener);
        return call;
    }

    /** The periods (terms, weeks) courses can be changed in (request 15875). */
    public Call getCoursePeriods(Response.ResponseListener listener) {
        Call call = server.getPeriods();
        sendRequest(call, 15875, null, listener);
        return call;
    }

    public Call clearMediation(String changeRequestId, String userId, String type, Response.ResponseListener listener) {
        Call call = server.clearMediation(changeRequestId, userId, type);
        sendRequest(call, 15876, null, listener);
        return call;
    }

    public Call submitMediation(MediationCourseReq request, Response.ResponseListener listener) {
        Call call = server.submitMediation(request);
        sendRequest(call, 15878, null, listener);
        return call;
    }
}
