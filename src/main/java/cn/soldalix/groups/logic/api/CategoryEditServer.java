package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 保存类别: the categories of a type in a group as the user edited them (a category with status
 * "d" is removed, one without id is added).
 */
public interface CategoryEditServer {

    @POST("/v1/category/save")
    Call<BaseResp> saveCategories(@Query("type") String type, @Query("groupNumber") String groupNumber,
            @Body List<CategoryResp.Category> categories);
}
