/*
 * Sends food requests (ordering, the menu list, the food list) through the server interface that
 * createServer builds, and caches successful food-list results on the device. Each request method
 * tags a Request with a numeric id, attaches its parameters as request data, and hands the server
 * call, this service and the caller's listener to the shared engine. onResponse then switches on
 * that id. Only ids 6144 and 6147 are handled, and both save the response with Utility.saveCache
 * under a key from buildFoodFileKey.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FoodServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrder;
import cn.soldalix.groups.logic.transport.data.ResultResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

public class FoodService extends BaseLogic implements Response.ResponseListener {

    private FoodServer foodServer;

    public FoodService(Context context) {
        super(context);
        foodServer = createServer(FoodServer.class);
    }

    public void orderFood(String userId, FoodOrder foodOrder, Response.ResponseListener listener) {
        Request request = new Request();
        // Id 6145 falls to the default branch of onResponse, so an order is not cached here; the
        // user id travels as plain request data.
        request.setRequestId(6145);
        request.setData(userId);
        engine.enqueue(foodServer.orderFood(foodOrder), getContext(), request, this, listener);
    }

    public void requestMenuList(String mealId, String groupId, WeakRefResponseListener listener) {
        Request request = new Request();
        // Id 6148 is not cached by onResponse either; the server call takes groupId before mealId,
        // the reverse of this method's parameters.
        request.setRequestId(6148);
        engine.enqueue(foodServer.getMenuList(groupId, mealId), getContext(), request, this, listener);
    }

    public void requestFoodList(String userId, String mealId, String categoryId, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(6147);
        // The parameters ride along as request data so that onResponse can rebuild the cache key
        // and check the enabled flag.
        FoodRequestParams requestParams = new FoodRequestParams();
        requestParams.setUserId(userId);
        requestParams.setMealId(mealId);
        requestParams.setCategoryId(categoryId);
        requestParams.setEnabled(enabled);
        request.setData(requestParams);
        // The server call takes mealId, categoryId and userId in that order, which is not this
        // method's parameter order.
        engine.enqueue(foodServer.getFoodList(mealId, categoryId, userId), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 6144: {
                // The request data is cast to FoodRequestParams, so a request with this id must
                // carry that type; a false enabled flag ends the switch and nothing is cached.
                FoodRequestParams requestParams = (FoodRequestParams) request.getData();
                if (!requestParams.getEnabled()) {
                    break;
                }

                BaseResp resultResp = (ResultResp) response.getData();
                // Only a non-null response whose code is 1 is cached; anything else returns at
                // once.
                if (resultResp == null || resultResp.getCode() != 1) {
                    return;
                }

                String userId = requestParams.getUserId();
                // The category id fills the meal slot of the key and the category slot is left
                // empty: user "12" and category "7" give "food_file_u_12m_7".
                String fileKey = buildFoodFileKey(userId, requestParams.getCategoryId(), null);
                Utility.saveCache(getContext(), userId, fileKey, resultResp);
                break;
            }
            case 6147: {
                FoodRequestParams requestParams = (FoodRequestParams) request.getData();
                if (!requestParams.getEnabled()) {
                    break;
                }

                BaseResp namesResp = (CategoryResp) response.getData();
                if (namesResp == null || namesResp.getCode() != 1) {
                    return;
                }

                String userId = requestParams.getUserId();
                // With user "12", meal "5" and category "7", this yields the key "food_file_u_12m_5c_7".
                String fileKey = buildFoodFileKey(userId, requestParams.getMealId(), requestParams.getCategoryId());
                Utility.saveCache(getContext(), userId, fileKey, namesResp);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Joins the parts after the prefix with no separator and drops any part StringUtils.isEmpty
     * reports as empty: user "12", no meal and category "7" give "food_file_u_12c_7".
     */
    public static String buildFoodFileKey(String userId, String mealId, String categoryId) {
        StringBuilder name = new StringBuilder();
        name.append("food_file_");
        if (!StringUtils.isEmpty(userId)) {
            name.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(mealId)) {
            name.append("m_").append(mealId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            name.append("c_").append(categoryId);
        }
        return name.toString();
    }

    /**
     * Carries a food-list request's parameters from requestFoodList to onResponse through the
     * Request data; enabled decides whether the result is cached.
     */
    public static class FoodRequestParams {
        private String mealId;
        private String categoryId;
        private String userId;
        private boolean enabled;

        public String getMealId() {
            return mealId;
        }

        public void setMealId(String mealId) {
            this.mealId = mealId;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

}
