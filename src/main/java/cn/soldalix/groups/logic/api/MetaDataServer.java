package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 元数据: the values of named settings (keys such as "m_access_footage_on_internet") of a school or
 * a group, and saving them.
 */
public interface MetaDataServer {

    /** the metaDatas of the keys, of the school schoolId or the group groupNumber */
    @GET("/v1/metadata/list")
    Call<CategoryResp> getMetaDatas(@Query("schoolId") String schoolId, @Query("groupNumber") String groupNumber,
            @Query("key") List<String> keys);

    /** 保存元数据: the body's metaDatas */
    @POST("/v1/metadata/submit")
    Call<BaseResp> submitMetaDatas(@Body CategoryResp body);
}
