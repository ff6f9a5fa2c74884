package cn.soldalix.groups.http;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

import retrofit2.Call;

/**
 * The app's http engine: builds Retrofit services for a base url and a set of headers, and runs
 * calls, handing each reply first to the logic object that issued it and then to the caller's
 * listener.
 */
public interface IRetrofitEngineProxy {

    <T> T createHttpServer(String baseUrl, Map<String, String> headers, Class<T> server);

    void enqueue(Call call, Context context, Request request, Response.ResponseListener logic,
            Response.ResponseListener listener);

    void setDebug(boolean debug);

    void writeLogFileEnable(boolean enable);
}
