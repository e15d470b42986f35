/*
 * Tests RequestExecutor, obtained from ExecutorProvider, against a local HttpServer with three
 * endpoints: /ok returns a long UTF-8 body, /missing answers 404 and /slow sleeps 600 ms, then
 * closes with no response. hits counts each request that reaches the server, so retries can be
 * seen. run() executes a config and then idles the main looper until the Recorder has a callback.
 * Private config fields such as timeouts and retry counts are set by reflection.
 */
package com.selroza.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selroza.logging.Logger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    private HttpServer server;
    /**
     * Written by server handler threads and read by the test thread, hence the atomic counter and
     * the volatile query.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String lastQuery;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            hits.incrementAndGet();
            lastQuery = exchange.getRequestURI().getRawQuery();
            // 400 characters of three UTF-8 bytes each plus "hello" come to 1205 bytes, so the
            // response has to be decoded as multi-byte text of more than a kilobyte.
            byte[] body = ("hello" + "验".repeat(400)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            hits.incrementAndGet();
            try {
                // The handler closes without sending headers, so a client read timeout shorter
                // than 600 ms expires first.
                Thread.sleep(600);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // A cached pool lets a retried /slow request run while the first one is still sleeping,
        // instead of waiting behind it.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsUrlEncodedQueryAndAnswersOnTheMainThread() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        // The printer gets each log line as tag and message; it is reset at the end of the test.
        Logger.printer = (tag, msg) -> logged.add(tag + " " + msg);
        Recorder recorder = run(new RequestExecutor.RequestConfig.Builder()
                .setUrl(base + "/ok")
                .addQueryParam("q", "a b&c=d")
                .setCallbackMode(16)
                .build());

        assertEquals("hello" + "验".repeat(400), recorder.response);
        // Spaces are encoded as %20, not +, and & and = inside the value are escaped, so the value
        // stays one parameter.
        assertEquals("q=a%20b%26c%3Dd", lastQuery);
        // Callback mode 16 is expected to deliver the result on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        // The logger sees the URL that was requested, under its tag.
        assertTrue(logged.get(0).startsWith("applog:"));
        assertTrue(logged.get(0).endsWith(" " + base + "/ok?q=a%20b%26c%3Dd"));
        Logger.printer = null;
    }

    @Test
    public void statusOtherThan200IsReportedWithItsCodeWithoutRetry() throws Exception {
        RequestExecutor.RequestConfig config = new RequestExecutor.RequestConfig.Builder()
                .setUrl(base + "/missing").build();
        set(config, "retryCount", 2);

        // A 404 is reported with the status itself, and the single hit shows that retryCount 2
        // does not repeat such a request.
        assertEquals(404, run(config).errorCode);
        assertEquals(1, hits.get());
    }

    @Test
    public void readTimeoutIsRetriedThenReportedAsMinus2() throws Exception {
        RequestExecutor.RequestConfig config = new RequestExecutor.RequestConfig.Builder()
                .setUrl(base + "/slow").build();
        set(config, "readTimeout", 200);
        set(config, "retryCount", 1);

        Recorder recorder = run(config);

        assertEquals(-2, recorder.errorCode);
        assertEquals(1, recorder.calls.get());
        assertEquals(2, hits.get());
    }

    @Test
    public void malformedUrlIsReportedOnceAsMinus4() throws Exception {
        RequestExecutor.RequestConfig config = new RequestExecutor.RequestConfig.Builder()
                .setUrl("nonsense://x").build();
        set(config, "retryCount", 2);

        Recorder recorder = run(config);
        // The extra sleep leaves time for any late duplicate callback before the count is checked.
        Thread.sleep(100);

        assertEquals(-4, recorder.errorCode);
        assertEquals(1, recorder.calls.get());
    }

    private static void set(RequestExecutor.RequestConfig config, String field, int value) throws Exception {
        Field f = RequestExecutor.RequestConfig.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(config, value);
    }

    /**
     * Provider id 17 is used for every test. The loop polls up to 500 times at 10 ms, about 5 s,
     * idling the main looper each pass so main-thread callbacks are delivered.
     */
    private static Recorder run(RequestExecutor.RequestConfig config) throws InterruptedException {
        Recorder recorder = new Recorder();
        ExecutorProvider.getExecutor(17, config).execute(config, recorder);
        for (int i = 0; i < 500 && recorder.calls.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.calls.get() > 0);
        return recorder;
    }

    /**
     * Fields are volatile because callbacks may run on a thread other than the test's; calls
     * counts success and error callbacks together.
     */
    static class Recorder implements Callback<String> {
        final AtomicInteger calls = new AtomicInteger();
        volatile String response;
        volatile int errorCode;
        volatile Thread thread;

        @Override
        public void onSuccess(int id, String response) {
            this.response = response;
            thread = Thread.currentThread();
            calls.incrementAndGet();
        }

        @Override
        public void onError(int id, int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            thread = Thread.currentThread();
            calls.incrementAndGet();
        }
    }
}
