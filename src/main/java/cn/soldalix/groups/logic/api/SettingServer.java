package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ReadSettingResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 设置: whether the user may publish in a group (code 1 yes, 16 no), and the reading settings
 * (the periods chosen for a reading category) of a group.
 */
public interface SettingServer {

    /** 发布配置 of a group for the user */
    @GET("/v1/setting/publish")
    Call<BaseResp> getPublishConfig(@Query("groupNumber") String groupNumber, @Query("userId") String userId);

    /** 阅读设置 of a category in a group */
    @GET("/v1/setting/read")
    Call<ReadSettingResp> getReadSetting(@Query("groupNumber") String groupNumber,
            @Query("categoryId") String categoryId, @Query("type") String type);

    /** 保存阅读设置: the body's request names the category and the ids chosen in it */
    @POST("/v1/setting/read")
    Call<ReadSettingResp> saveReadSetting(@Body ReadSettingResp setting);
}
