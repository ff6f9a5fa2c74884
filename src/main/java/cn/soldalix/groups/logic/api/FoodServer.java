package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 订餐
 */
public interface FoodServer {

    /**
     * 下单
     */
    @POST("/v1/food/order")
    Call<BaseResp> orderFood(@Body FoodOrder order);

    /**
     * 一餐的菜单
     */
    @GET("/v1/food/menu")
    Call<BaseResp> getMenuList(@Query("groupId") String groupId, @Query("mealId") String mealId);

    /**
     * 一餐可选的菜 (by category)
     */
    @GET("/v1/food/list")
    Call<CategoryResp> getFoodList(@Query("mealId") String mealId, @Query("categoryId") String categoryId,
            @Query("userId") String userId);
}
