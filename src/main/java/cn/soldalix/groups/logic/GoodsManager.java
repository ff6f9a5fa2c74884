package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The goods-return screen's name for GroupRequestSender's borrowed goods (request 3864).
 */
public class GoodsManager extends GroupRequestSender {

    public GoodsManager(Context context) {
        super(context);
    }

    public Call loadBorrowedGoods(String userId, String groupNumber, String messageType,
            Response.ResponseListener listener) {
        return requestBorrowedGoods(userId, groupNumber, messageType, listener);
    }
}
