/*
 * Starts a loopback HTTP server for each test with two routes, builds the TestServer interface
 * through RetrofitEngineProxy and enqueues one call, then blocks on a Recorder latch until the
 * listener gets its Response. The /ok route records the tokenId header and returns JSON with code
 * 1. The /fail route answers 500 with no body. The tests check the call order of the logic
 * listener and the outer listener, that the same Request object comes back, and what a failed call
 * carries.
 */
package cn.soldalix.groups.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.soldalix.groups.http.concrete.RetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Robolectric supplies the Application passed to enqueue, and the config makes it a plain
 * android.app.Application rather than the app's own class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RetrofitEngineProxyTest {

    public interface TestServer {
        @GET("/ok")
        Call<BaseResp> ok();

        @GET("/fail")
        Call<BaseResp> fail();
    }

    private HttpServer server;
    /**
     * The handlers run on the server's threads while the test thread reads this list, so it is
     * synchronized.
     */
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl reads back from the bound
        // address, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            // getFirst gives null when the header is absent, so the list shows exactly which
            // header values arrived.
            tokens.add(exchange.getRequestHeaders().getFirst("tokenId"));
            byte[] body = "{\"code\":1,\"message\":\"done\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the UTF-8 byte count, so the client reads exactly this body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 tells HttpExchange that no body follows, and close ends the exchange.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static class Recorder implements Response.ResponseListener {
        /**
         * A count of 1 lets the first onResponse release await, and later calls do not block
         * again.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        final List<String> order;
        final String name;
        Response response;

        Recorder(String name, List<String> order) {
            this.name = name;
            this.order = order;
        }

        @Override
        public void onResponse(Response response) {
            this.response = response;
            // Both Recorders share one order list, so the test can see which one was called first.
            order.add(name);
            latch.countDown();
        }
    }

    @Test
    public void replyReachesLogicThenListenerWithHeadersAndRequest() throws Exception {
        IRetrofitEngineProxy engine = new RetrofitEngineProxy();
        TestServer api = engine.createHttpServer(baseUrl(),
                Collections.singletonMap("tokenId", "t-42"), TestServer.class);
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        Recorder logic = new Recorder("logic", order);
        Recorder listener = new Recorder("listener", order);
        Request request = new Request();
        request.setRequestId(259);
        request.setData("u1");

        // The outer listener goes through a WeakRefResponseListener, while the local variable
        // keeps the Recorder reachable during the wait.
        engine.enqueue(api.ok(), RuntimeEnvironment.getApplication(), request, logic,
                new WeakRefResponseListener(listener));

        // await returns false after 10 seconds, so a missing callback fails the test instead of
        // hanging it.
        assertEquals(true, listener.latch.await(10, TimeUnit.SECONDS));
        // Only the listener's latch is awaited, so logic must already have been called for both
        // names to be in order.
        assertEquals(java.util.Arrays.asList("logic", "listener"), order);
        assertSame(request, listener.response.getRequestInfo());
        assertEquals(259, listener.response.getRequestInfo().getRequestId());
        BaseResp resp = (BaseResp) listener.response.getData();
        assertEquals(1, resp.getCode());
        assertEquals("done", resp.getMsg());
        assertEquals(1, listener.response.getBusinessCode());
        // Exactly one request reached /ok, and it carried the header map passed to
        // createHttpServer.
        assertEquals(Collections.singletonList("t-42"), tokens);
    }

    @Test
    public void httpErrorReachesListenerWithoutData() throws Exception {
        IRetrofitEngineProxy engine = new RetrofitEngineProxy();
        TestServer api = engine.createHttpServer(baseUrl(), null, TestServer.class);
        Recorder listener = new Recorder("listener", new ArrayList<String>());
        Request request = new Request();
        request.setRequestId(7);

        // No logic listener is given, and the Recorder is passed without a weak wrapper.
        engine.enqueue(api.fail(), RuntimeEnvironment.getApplication(), request, null, listener);

        assertEquals(true, listener.latch.await(10, TimeUnit.SECONDS));
        assertNull(listener.response.getData());
        assertNotNull(listener.response.getError());
        // An HTTP 500 gives null data, a non-null error and business code -1.
        assertEquals(-1, listener.response.getBusinessCode());
        assertEquals(7, listener.response.getRequestInfo().getRequestId());
    }
}
