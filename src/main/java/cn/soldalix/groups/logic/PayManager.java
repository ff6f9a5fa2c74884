package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.PayServer;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.PrepayResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import payment.PaymentClient;
import retrofit2.Call;

/**
 * Paying an app's order: the order made from prepay info (9482), the order's pay params (9473),
 * which startPay hands to the payment app. The outcome comes back as the local broadcast
 * ACTION_PAY_RESULT with errorCode ("0" paid, "-1" not paid, "-2" cancelled) and errorValue; with
 * no payment app here every payment answers not paid.
 */
public class PayManager extends BaseLogic {

    public static final String ACTION_PAY_RESULT = "com.cmcc.smartschool.action.PAY_RESULT";

    private final PayServer server;

    public PayManager(Context context) {
        super(context);
        server = createServer(PayServer.class);
    }

    public Call createOrder(PrepayResp prepay, Response.ResponseListener listener) {
        Call call = server.createOrder(prepay);
        sendRequest(call, 9482, null, listener);
        return call;
    }

    /** The pay params of order orderId for payType ("wx"); kept under name for userId when save. */
    public Call queryPayInfo(Long orderId, String payType, String userId, String name, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getPayInfo(orderId, payType);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = BaseLogic.buildCacheKey(userId, name, orderId == null ? null : String.valueOf(orderId)).key;
        }
        sendRequest(call, 9473, key, listener);
        return call;
    }

    /** Hands the pay params to the payment app; its answer is broadcast as ACTION_PAY_RESULT. */
    public static void startPay(Activity activity, PayInfoResp.PayInfo payInfo) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        PaymentClient.pay(payInfo, new PaymentClient.Callback() {
            @Override
            public void onResult(String errorCode, String errorValue) {
                Intent intent = new Intent(ACTION_PAY_RESULT);
                intent.putExtra("errorCode", errorCode);
                intent.putExtra("errorValue", errorValue);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
