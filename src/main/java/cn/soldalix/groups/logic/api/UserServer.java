package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AvatarUpdateRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest;
import cn.soldalix.groups.logic.transport.data.StudentInfoRequest;
import cn.soldalix.groups.logic.transport.data.StudentInfoResponse;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.ThirdPartLoginResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 账号: login, token refresh and the current user's account. The login call carries the account
 * name and password in the "account" and "accessToken" headers (MGApp.buildAccountHeaders); the
 * others carry the session token in "tokenId" (MGApp.getDefaultHeaders).
 */
public interface UserServer {

    /**
     * 登录
     */
    @POST("/v1/user/login")
    Call<LoginResp> login(@Query("ts") long ts);

    /**
     * 刷新token
     */
    @POST("/v1/user/token/refresh")
    Call<ThirdPartLoginResp> refreshToken(@Query("refreshToken") String refreshToken);

    /**
     * 当前登录用户信息
     */
    @GET("/v1/user/info")
    Call<LoginResp> getLoginInfo();

    /**
     * 用户基本信息
     */
    @GET("/v1/user/baseinfo/{userId}")
    Call<UserBaseInfoResp> getUserBaseInfo(@Path("userId") String userId);

    /**
     * 修改用户基本信息: the user's name or mobile, each only when given (a new mobile's verify code checked first)
     */
    @POST("/v1/user/baseinfo/{userId}")
    Call<BaseResp> updateUserBaseInfo(@Path("userId") String userId, @Query("name") String name,
                                      @Query("mobile") String mobile);

    /**
     * 退出登录
     */
    @POST("/v1/user/logout")
    Call<BaseResp> logout();

    /**
     * 绑定QQ (已登录)
     */
    @POST("/v1/user/bind/qq")
    Call<LoginResp> bindQq(@Query("accessToken") String accessToken, @Query("openId") String openId);

    /**
     * 解绑QQ
     */
    @POST("/v1/user/unbind/qq")
    Call<BaseResp> unbindQq(@Query("openId") String openId);

    /**
     * 解绑微信
     */
    @POST("/v1/user/unbind/wx")
    Call<BaseResp> unbindWx(@Query("unionId") String unionId);

    /**
     * 账号密码绑定QQ (登录前), 账号密码在请求头中
     */
    @POST("/v1/user/bind/account/qq")
    Call<LoginResp> bindAccountQq(@Query("openId") String openId, @Query("keyword") String keyword);

    /**
     * 账号密码绑定微信 (登录前), 账号密码在请求头中
     */
    @POST("/v1/user/bind/account/wx")
    Call<LoginResp> bindAccountWeixin(@Query("openId") String openId);

    /**
     * 重置成员密码
     */
    @POST("/v1/user/password/reset")
    Call<BaseResp> resetPassword(@Body GroupUpdateRequest request);

    /**
     * 修改密码 (the account's own; the session token in "tokenId", the passwords in the form body)
     */
    @FormUrlEncoded
    @POST("/v1/user/password/change")
    Call<BaseResp> changePassword(@Query("account") String account, @Field("oldPassword") String oldPassword,
                                  @Field("newPassword") String newPassword);

    /**
     * 注册: a new account on a phone whose verify code was checked (the password in the form body)
     */
    @FormUrlEncoded
    @POST("/v1/user/register")
    Call<BaseResp> register(@Query("phone") String phone, @Field("password") String password);

    /**
     * 修改用户状态
     */
    @POST("/v1/user/state")
    Call<BaseResp> updateUserState(@Query("name") String name);

    /**
     * 企业应用地址
     */
    @GET("/v1/user/app/ent/url")
    Call<GroupResp> getEntAppUrl();

    /**
     * 应用地址
     */
    @GET("/v1/user/app/{appId}/url")
    Call<GroupResp> getAppUrl(@Path("appId") String appId);

    /**
     * 校验验证码
     */
    @POST("/v1/user/verifycode/check")
    Call<BaseResp> checkVerifyCode(@Query("phone") String phone, @Query("code") String code);

    /**
     * 发送验证码 (register: the code is for a new account)
     */
    @POST("/v1/user/verifycode/send")
    Call<BaseResp> sendVerifyCode(@Query("phone") String phone, @Query("register") boolean register);

    /**
     * 修改头像
     */
    @POST("/v1/user/avatar")
    Call<BaseResp> updateAvatar(@Body AvatarUpdateRequest request);

    /**
     * 学生档案
     */
    @GET("/v1/student/info")
    Call<StudentInfoResponse> getStudentInfo(@Query("contactId") String contactId, @Query("archiveId") String archiveId);

    /**
     * 修改学生档案
     */
    @POST("/v1/student/info")
    Call<BaseResp> updateStudentInfo(@Body StudentInfoRequest request);
}
