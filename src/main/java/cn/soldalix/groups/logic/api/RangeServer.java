package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.RangeListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 范围: the groups under a parent group (a school's classes ...) that a broadcast can go to.
 */
public interface RangeServer {

    @GET("/v1/group/sub/list")
    Call<RangeListResponse> getSubGroups(@Query("parentGroupNumber") String parentGroupNumber);
}
