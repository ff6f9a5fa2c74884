/*
 * Declares Retrofit GET endpoints for admission notices: the groups a notice was sent to, the
 * administrative class groups, cover images, a user's base data, and a notice's detail, either
 * whole or for one person. Each method returns an unexecuted Call that the caller runs. Each path
 * starts with a slash, so Retrofit resolves it against the host root of the base URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.dd.admission.AdmissionCoverResp;
import cn.soldalix.groups.logic.transport.data.dd.admission.AdmissionNoticeDetailResp;
import cn.soldalix.groups.logic.transport.data.dd.admission.AdmissionUserInfoResp;
import cn.soldalix.groups.logic.transport.data.dd.admission.FilterGroupsResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AdmissionServer {

    @GET("/business/admissionnotice/sended/groups")
    Call<FilterGroupsResp> getFilterGroups(@Query("schoolId") String schoolId);

    @GET("/base/group/list/administrativeClassess")
    Call<GroupResp> getAdmissionGroupList(@Query("schoolId") String schoolId, @Query("flag") String i);

    @GET("/business/admissionnotice/image/list")
    Call<AdmissionCoverResp> getAdmissionCoverList(@QueryMap Map<String, String> params);

    @GET("/business/admissionnotice/base/data")
    Call<AdmissionUserInfoResp> getAdmissionUserInfo(@Query("schoolId") String schoolId, @Query("userId") String userId);

    @GET("/business/admissionnotice/detail/{noticeId}")
    Call<AdmissionNoticeDetailResp> getAdmissionNoticeDetail(@Path("noticeId") String noticeId);

    @GET("/business/admissionnotice/receiver/personal")
    Call<AdmissionNoticeDetailResp> getAdmissionNoticePerson(@Query("noticeId") String noticeId, @Query("userId") String userId);

}
