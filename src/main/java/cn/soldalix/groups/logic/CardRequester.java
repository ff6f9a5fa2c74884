package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.CardServer;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import payment.PaymentClient;
import retrofit2.Call;

/**
 * Campus cards: the user's cards (9474), one card's detail (9476), binding a card (9480), and a
 * top-up: its order (9477), then the order's pay params (9473), which startPay hands to the
 * payment app. The payment's outcome comes back as the local broadcast
 * com.cmcc.smartschool.action.PAY_RESULT with errorCode ("0" paid, "-1" not paid, "-2" cancelled)
 * and errorValue.
 * <p>
 * A request made with save true keeps its reply in the user's cache under buildCacheKey(userId,
 * name, id) (the card list: under the name alone).
 */
public class CardRequester extends BaseLogic {

    public static final String ACTION_PAY_RESULT = "com.cmcc.smartschool.action.PAY_RESULT";

    private final CardServer server;

    public CardRequester(Context context) {
        super(context);
        server = createServer(CardServer.class);
    }

    /** The key a reply about id is kept under for userId: the non-empty values joined with "_". */
    public static String buildCacheKey(String userId, String name, String id) {
        return BaseLogic.buildCacheKey(userId, userId, name, id).key;
    }

    /** The kept reply under key for userId, as its JSON, or defaultValue. */
    public static String getCachedJson(String userId, String key, String defaultValue) {
        if (userId == null || key == null) {
            return defaultValue;
        }
        File file = Utility.getCacheFile(MGApp.getInstance(), userId, key);
        if (file == null || !file.isFile()) {
            return defaultValue;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static CacheKey keep(String userId, String key) {
        CacheKey cacheKey = new CacheKey();
        cacheKey.type = userId;
        cacheKey.key = key;
        return cacheKey;
    }

    /** The user's cards (of the school when schoolId is given); kept under cacheKey when save. */
    public Call requestCardList(String userId, String schoolId, String cacheKey, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getCards(schoolId);
        sendRequest(call, 9474, save ? keep(userId, cacheKey) : null, listener);
        return call;
    }

    /** One card's detail; kept under buildCacheKey(userId, name, cardId) when save. */
    public Call requestCardDetail(String userId, String cardId, String name, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getCardDetail(cardId);
        sendRequest(call, 9476, save ? keep(userId, buildCacheKey(userId, name, cardId)) : null, listener);
        return call;
    }

    /** Binds the card cardListData.vcard to its user (request 9480). */
    public Call send(CardListData cardListData, Response.ResponseListener listener) {
        Call call = server.bind(cardListData);
        sendRequest(call, 9480, null, listener);
        return call;
    }

    /** Step one of a top-up: the order for money on card cardId (request 9477; the reply's payId). */
    public Call createPayOrder(String userId, String cardId, String money, String payType, String payItemId,
            Response.ResponseListener listener) {
        Call call = server.createPayOrder(cardId, money, payType, payItemId);
        sendRequest(call, 9477, null, listener);
        return call;
    }

    /** Step two: the pay params of order payId (request 9473); kept under name when save. */
    public Call requestPayInfo(Long payId, String payType, String userId, String name, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getPayInfo(payId, payType);
        sendRequest(call, 9473,
                save ? keep(userId, buildCacheKey(userId, name, String.valueOf(payId))) : null, listener);
        return call;
    }

    /**
     * Step three: hands the pay params to the payment app; its outcome is broadcast locally as
     * ACTION_PAY_RESULT (errorCode, errorValue).
     */
    public static void startPay(Activity activity, CardListData.GroupDetail params) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        PaymentClient.pay(params, new PaymentClient.Callback() {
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
