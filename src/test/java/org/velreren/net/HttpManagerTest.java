/*
 * Exercises HttpManager and Request2 against an in-process HTTP server on a free loopback port.
 * The server counts every hit: "/json" echoes the query string inside a JSON body, and "/missing"
 * answers 404 with no body. The asynchronous tests enqueue a request and pump the main looper
 * until the listener fills an AtomicReference. The synchronous test calls execute() and compares
 * the hit count before and after. Each test calls init() first, so the manager is set up with a
 * default Builder.
 */
package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.convert.StreamResponseParser;
import org.velreren.net.exception.RequestError;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private static HttpServer server;
    /**
     * Shared by every test in the class, so tests measure the change across one call rather than
     * the absolute count.
     */
    private static final AtomicInteger hits = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> {
            hits.incrementAndGet();
            // Echoing the raw query lets a test confirm that the query string reached the server
            // as sent, for example "a=1".
            byte[] body = ("{\"code\":\"A00000\",\"q\":\"" + exchange.getRequestURI().getQuery() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            // Passing the exact byte length sends a fixed Content-Length for the body written
            // below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            hits.incrementAndGet();
            // A length of -1 sends the 404 with no body; close() then ends the exchange.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void init() {
        HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), new HttpManager.Builder());
    }

    /**
     * Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 10 ms
     * between rounds, about five seconds in all. It returns quietly on timeout, so callers assert
     * on the reference afterwards.
     */
    private static <T> void await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void enqueuedRequestDeliversTheParsedBodyOnTheMainThread() throws Exception {
        init();
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        new Request2.Builder<JSONObject>()
                .setUrl(base() + "/json?a=1")
                .setResponseParser(new StreamResponseParser<JSONObject>() {
                    @Override
                    public JSONObject parseStream(String content, String charset) throws Exception {
                        return new JSONObject(content);
                    }
                })
                .build(JSONObject.class)
                .enqueue(new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        thread.set(Thread.currentThread());
                        result.set(json);
                    }

                    @Override
                    public void onError(RequestError error) {
                    }
                });
        await(result);
        assertNotNull(result.get());
        assertEquals("A00000", result.get().getString("code"));
        assertEquals("a=1", result.get().getString("q"));
        // The listener must have run on the main looper's thread, so delivery is posted there
        // rather than made on a worker thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void refusedConnectionReachesTheErrorCallback() throws Exception {
        init();
        int port;
        // Binding port 0 and closing the socket at once yields a port that very likely has no
        // listener, so the connection attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final AtomicReference<RequestError> error = new AtomicReference<>();
        new Request2.Builder<String>()
                .setUrl("http://127.0.0.1:" + port + "/nothing")
                .build(String.class)
                .enqueue(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(RequestError e) {
                        error.set(e);
                    }
                });
        await(error);
        assertNotNull(error.get());
        // The refusal must reach onError with the socket's ConnectException kept as the cause.
        assertTrue(error.get().getCause() instanceof java.net.ConnectException);
    }

    @Test
    public void serverErrorsAreRetriedUpToTheRetryCountThenFail() {
        init();
        int before = hits.get();
        Response2<String> response = new Request2.Builder<String>()
                .setUrl(base() + "/missing")
                .setRetryCount(2)
                .build(String.class)
                .execute();
        assertNull(response.result);
        assertEquals(404, response.error.getNetworkResponse().statusCode);
        // A retry count of 2 plus the first attempt gives three requests for one execute(), for
        // example hits going from 5 to 8, after which the 404 is returned as an error with a null
        // result.
        assertEquals(3, hits.get() - before);
    }
}
