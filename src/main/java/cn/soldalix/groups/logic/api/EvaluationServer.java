package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 评价: the members (the user's children ...) the user can appraise for a message of a group; the
 * reply's relations.
 */
public interface EvaluationServer {

    @GET("/v1/message/{msgId}/evaluation/members")
    Call<GroupResp> getEvaluationMembers(@Path("msgId") String msgId, @Query("groupNumber") String groupNumber);

    /** Saves the user's appraisal of a child (gradeId: the child's number) for a message: the body's gradeId, type and content. */
    @POST("/v1/message/{msgId}/evaluation")
    Call<cn.soldalix.groups.logic.transport.data.BaseResp> saveEvaluation(@Path("msgId") String msgId,
            @Body java.util.Map<String, String> body);

    /** The evaluation a message asks for, of a kind (type), as the user filled it in. */
    @GET("/v1/message/{msgId}/evaluation/detail")
    Call<cn.soldalix.groups.logic.transport.data.EvaluateResp> getEvaluateDetail(@Path("msgId") String msgId,
            @Query("type") String type, @Query("groupNumber") String groupNumber);
}
