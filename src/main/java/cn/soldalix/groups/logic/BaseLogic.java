/*
 * Shared base for logic classes that call the HTTP API through the app's Retrofit engine proxy.
 * The constructor fetches the engine once. createServer builds a service at the base URL with the
 * default headers. sendRequest wraps optional data and an id in a Request and enqueues it with
 * this object as the first listener. onResponse then writes a successful response into the local
 * cache when the request carried a CacheKey.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Map;

import retrofit2.Call;

abstract public class BaseLogic implements Response.ResponseListener {

    private Context context;

    protected IRetrofitEngineProxy engine;
    protected Response.ResponseListener listener;

    public BaseLogic(Context context) {
        this.context = context;
        engine = MGApp.getHttpEngine(context);
    }

    /**
     * Joins every non-empty arg with underscores behind a "cache_" prefix and skips null or empty
     * ones. For prefix "p" and args "12", "", "7" the key is "cache_12_7" and the type is "p";
     * deleteCharAt drops the trailing underscore.
     */
    protected static CacheKey buildCacheKey(String prefix, String... args) {
        StringBuilder humCode = new StringBuilder();
        for (String human : args) {
            if (!StringUtils.isEmpty(human)) {
                humCode.append(human).append("_");
            }
        }
        if (humCode.length() < 0) {
            return null;
        }
        humCode.insert(0, "cache_");
        humCode.deleteCharAt(humCode.length() - 1);
        CacheKey cacheKey = new CacheKey();
        cacheKey.type = prefix;
        cacheKey.key = humCode.toString();
        return cacheKey;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Each call builds a new service from the current base URL and from the headers getHeaders
     * returns, which subclasses may override.
     */
    public <T> T createServer(Class<T> server) {
        return engine.createHttpServer(WebUrls.getBaseUrl(), getHeaders(context), server);
    }

    protected Map<String, String> getHeaders(Context context) {
        return MGApp.getDefaultHeaders(context);
    }

    /**
     * The caller's listener is passed along separately. Passing a CacheKey as data lets onResponse
     * store the result. When engine is null the call is never enqueued and no listener hears of
     * it.
     */
    public void sendRequest(Call call, int reqId, Object data, Response.ResponseListener listener) {
        Request reqInfo = new Request();
        if (null != data) {
            reqInfo.setData(data);
        }
        reqInfo.setRequestId(reqId);
        if (engine != null) {
            engine.enqueue(call, getContext(), reqInfo, this, listener);
        }
    }

    /**
     * 在这里缓存数据
     */
    @Override
    public void onResponse(Response response) {
        // Only a BaseResp whose code is 1 is cached, under the type and key of the CacheKey the
        // request carried. Any other data type, code or request payload leaves the cache
        // untouched.
        if (response.getData() instanceof BaseResp) {
            BaseResp baseData = (BaseResp) response.getData();
            Request request = response.getRequestInfo();
            if (baseData != null && baseData.getCode() == 1) {
                if (request.getData() instanceof CacheKey) {
                    CacheKey cacheKey = (CacheKey) request.getData();
                    if (cacheKey != null && cacheKey.key != null) {
                        Utility.saveToCache(context, cacheKey.type, cacheKey.key, response.getData());
                    }
                }
            }
        }
    }


    public static class CacheKey {
        public String type;
        public String key;
    }
}
