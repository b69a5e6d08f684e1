/*
 * Runs ApiClient's GET, POST, PUT and DELETE helpers against a local MockWebServer and checks the
 * method, path, Authorization header and JSON body each one sends. Every reply goes to one shared
 * callback that records it in results, replacing it with a marker if it arrives off the main
 * thread, so each assertion also checks the thread. awaitResult idles the main looper until a
 * result appears, and taken then reads the request the server saw.
 */
package app.valsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: ApiClient's calls against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Each test instance gets a fresh server; tearDown shuts it down after every test.
     */
    private final MockWebServer server = new MockWebServer();
    /** "ok:body" or "error", each added on the main thread only. */
    private final List<String> results = new ArrayList<>();

    private final ApiClient.ApiResponseCallback callback = new ApiClient.ApiResponseCallback() {
        @Override
        public void onSuccess(String response) {
            record("ok:" + response);
        }

        @Override
        public void onError(Exception e) {
            record("error");
        }
    };

    private void record(String result) {
        // Replacing the result instead of failing here keeps the assertion on the test thread,
        // where a thread mismatch shows up as a wrong string.
        results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main thread");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String awaitResult() throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, idling the main looper each time so callbacks
        // queued for the main thread can run; removing the oldest result means each call is
        // checked once.
        for (long end = System.currentTimeMillis() + 5000; results.isEmpty(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    private RecordedRequest taken() throws InterruptedException {
        // Waits up to 5 seconds and returns null if no request arrived, which makes the caller's
        // next access fail.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void callsBuildUrlHeaderAndBody() throws Exception {
        // Responses are served in order, so r0 to r3 match the four calls below one to one.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("r" + i));
        }
        // The base already carries the /api prefix, and the expected paths show that the endpoint
        // is appended to it.
        String base = server.url("/api").toString();
        JSONObject json = new JSONObject().put("a", 1);

        // With null as the last argument, the request goes to the first argument's base.
        ApiClient.get(base, "/items", "Bearer t", callback, null);
        assertEquals("ok:r0", awaitResult());
        RecordedRequest get = taken();
        assertEquals("GET /api/items", get.getMethod() + " " + get.getPath());
        assertEquals("Bearer t", get.getHeader("Authorization"));

        // The first base points at port 1, yet the server still receives the call, so a non-null
        // last argument replaces the base; an empty token must send no Authorization header.
        ApiClient.post("http://localhost:1", json, "/new", "", callback, base);
        assertEquals("ok:r1", awaitResult());
        RecordedRequest post = taken();
        assertEquals("POST /api/new", post.getMethod() + " " + post.getPath());
        assertNull(post.getHeader("Authorization"));
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));

        // A null token, like the empty one above, must leave Authorization out.
        ApiClient.put(base, json, "/1", null, callback, null);
        assertEquals("ok:r2", awaitResult());
        RecordedRequest put = taken();
        assertEquals("PUT /api/1 {\"a\":1}", put.getMethod() + " " + put.getPath() + " " + put.getBody().readUtf8());
        assertNull(put.getHeader("Authorization"));

        ApiClient.delete(base, "/1", "Bearer d", callback, null);
        assertEquals("ok:r3", awaitResult());
        RecordedRequest delete = taken();
        assertEquals("DELETE /api/1 Bearer d", delete.getMethod() + " " + delete.getPath() + " " + delete.getHeader("Authorization"));
    }

    /** A non-2xx reply and a refused connection both reach onError. */
    @Test
    public void failuresReachOnError() throws Exception {
        // A 404 that carries a body must still reach onError, not onSuccess.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        String base = server.url("/").toString();
        ApiClient.get(base, "x", null, callback, null);
        assertEquals("error", awaitResult());

        // After shutdown the port refuses connections, so the next call fails before any reply
        // arrives.
        server.shutdown();
        ApiClient.delete(base, "x", null, callback, null);
        assertEquals("error", awaitResult());
    }
}
