package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 签到
 */
public interface SignInServer {

    /**
     * 签到历史
     */
    @GET("/v1/signin/history/{userId}")
    Call<BaseResp> getSignInHistory(@Path("userId") String userId);
}
