/*
 * Turns service interfaces into Retrofit services that share one okhttp client, and runs their
 * calls asynchronously. Each service's client adds the headers given at creation to every request,
 * swapping session header values for the token current at send time. Each reply or failure becomes
 * one Response, which deliver hands to the issuing logic object and then to the caller's listener,
 * on the thread that completed the call. With debug on, each outcome is logged and can also be
 * appended to a file in the temp directory.
 */
package cn.soldalix.groups.http.concrete;

import android.content.Context;
import android.util.Log;

import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * IRetrofitEngineProxy over retrofit2 and okhttp3. Each service gets the given headers on every
 * request, the session token as it is when the request goes out. Replies are delivered on okhttp's worker thread: first to the logic object (which
 * stores or caches them), then to the caller's listener. A failed call, or an http error status,
 * reaches both with null data and the error set.
 */
public class RetrofitEngineProxy implements IRetrofitEngineProxy {

    private static final String TAG = "RetrofitEngine";

    /**
     * Makes Retrofit run callbacks directly on the thread that completed the call; without it,
     * Retrofit on Android posts them to the main thread.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final OkHttpClient client;
    private boolean debug;
    private boolean logFileEnabled;
    private File logFile;

    public RetrofitEngineProxy() {
        // This is the shared base client. Each service derives its own client through newBuilder,
        // which keeps this client's connection pool and dispatcher.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public <T> T createHttpServer(String baseUrl, Map<String, String> headers, Class<T> server) {
        // The headers are copied, so later changes to the caller's map do not reach requests; a
        // null map means no fixed headers.
        final Map<String, String> fixedHeaders = headers == null
                ? new HashMap<String, String>() : new HashMap<>(headers);
        // The session token the headers were made with; a service outlives a login (singletons).
        final String madeWithToken = UserInfo.get().getToken();
        OkHttpClient serviceClient = client.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Request.Builder builder = chain.request().newBuilder();
                        String token = UserInfo.get().getToken();
                        for (Map.Entry<String, String> e : fixedHeaders.entrySet()) {
                            if (e.getKey() != null && e.getValue() != null) {
                                // A header counts as the session token only when its name is
                                // tokenId or Authorization, its value equals the token captured at
                                // creation, and a current token exists. Its value is then replaced
                                // by the current token, so a service built before a re-login sends
                                // the new one.
                                boolean session = token != null && e.getValue().equals(madeWithToken)
                                        && ("tokenId".equals(e.getKey()) || "Authorization".equals(e.getKey()));
                                // header() replaces any header of the same name already on the
                                // request.
                                builder.header(e.getKey(), session ? token : e.getValue());
                            }
                        }
                        // Made before the login: the current session's token goes as the defaults send it.
                        if (madeWithToken == null && token != null && !fixedHeaders.containsKey("tokenId")
                                && !fixedHeaders.containsKey("Authorization")) {
                            builder.header("tokenId", token).header("Authorization", token);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(serviceClient)
                .callbackExecutor(DIRECT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(server);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void enqueue(Call call, Context context, final Request request,
            final Response.ResponseListener logic, final Response.ResponseListener listener) {
        // A null call is dropped, and neither listener hears anything.
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> c, retrofit2.Response<Object> r) {
                Response response = new Response();
                response.setRequestInfo(request);
                response.setHttpCode(r.code());
                // Any non-2xx status counts as an error: data stays null and the error reads "HTTP
                // 500 " followed by the status message.
                if (r.isSuccessful()) {
                    response.setData(r.body());
                } else {
                    response.setError(new IOException("HTTP " + r.code() + " " + r.message()));
                }
                log(c, response);
                deliver(response, logic, listener);
            }

            @Override
            public void onFailure(Call<Object> c, Throwable t) {
                Response response = new Response();
                response.setRequestInfo(request);
                // No http code is set on a transport failure.
                response.setError(t);
                log(c, response);
                deliver(response, logic, listener);
            }
        });
    }

    private void deliver(Response response, Response.ResponseListener logic,
            Response.ResponseListener listener) {
        if (logic != null) {
            try {
                logic.onResponse(response);
            } catch (RuntimeException e) {
                // Runtime failures in the logic object are logged and swallowed so the listener
                // still gets the reply; an exception from the listener itself is not caught.
                Log.e(TAG, "logic failed on request " + response.getRequestInfo().getRequestId(), e);
            }
        }
        // Skipping a listener that is the logic object itself keeps one object from receiving the
        // same reply twice.
        if (listener != null && listener != logic) {
            listener.onResponse(response);
        }
    }

    private void log(Call call, Response response) {
        if (!debug) {
            return;
        }
        String line;
        try {
            line = call.request().method() + " " + call.request().url();
        } catch (RuntimeException notBuilt) {
            // a call whose request could not be built (a null path parameter) throws that error again here
            line = "(request not built)";
        }
        // Example line: "GET <url> -> 200", or the error's text in place of the code.
        line += " -> " + (response.getError() != null ? response.getError().toString() : String.valueOf(response.getHttpCode()));
        Log.d(TAG, line);
        if (logFileEnabled && logFile != null) {
            // Replies arrive on several okhttp threads, so appends to the shared file are
            // serialised on this object.
            synchronized (this) {
                try (Writer w = new FileWriter(logFile, true)) {
                    w.write(new Date() + " " + line + "\n");
                } catch (IOException e) {
                    Log.w(TAG, "log file", e);
                }
            }
        }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void writeLogFileEnable(boolean enable) {
        this.logFileEnabled = enable;
        if (enable && logFile == null) {
            // The file is chosen once, so turning file logging off and on again reuses the same
            // file, which log opens in append mode.
            logFile = new File(System.getProperty("java.io.tmpdir"), "http.log");
        }
    }
}
