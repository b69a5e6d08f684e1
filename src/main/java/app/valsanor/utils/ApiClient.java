/*
 * Sends GET, POST, PUT and DELETE requests through OkHttp asynchronously and delivers each outcome
 * on the Android main thread. Each public method builds the URL, adds an Authorization header when
 * a token is given, and hands the request to executeRequest. One shared client and one main-looper
 * Handler serve all calls, so callbacks run on the UI thread rather than on OkHttp's worker
 * threads.
 */
package app.valsanor.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    /**
     * POST and PUT send their JSONObject's toString() text with this UTF-8 JSON media type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by every request, so its connection pool and dispatcher are reused
     * across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback invocation posted through it runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives a request's outcome on the main thread: the response body text for a 2xx status,
     * otherwise an exception.
     */
    public interface ApiResponseCallback {
        void onSuccess(String response);
        void onError(Exception e);
    }

    public static void get(String baseUrl, String endpoint, String bearerToken, ApiResponseCallback callback, String accountName) {
        // A non-null accountName replaces baseUrl entirely as the prefix, and prefix and endpoint
        // are joined with no separator, so "base" and "/items" give "base/items".
        String url = String.format("%s%s", accountName != null ? accountName : baseUrl, endpoint);

        Request request;

        // The token is sent as-is, so callers must include any scheme prefix themselves; a null or
        // empty token sends no Authorization header.
        if (bearerToken != null && bearerToken.length() > 0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", bearerToken)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }

        executeRequest(request, callback);
    }

    public static void post(String baseUrl, JSONObject jsonBody, String endpoint, String bearerToken, ApiResponseCallback callback, String accountName) {
        // jsonBody must be non-null because toString() is called on it before the request is
        // built.
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        String url = String.format("%s%s", accountName != null ? accountName : baseUrl, endpoint);

        Request request;

        if (bearerToken != null && bearerToken.length() > 0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", bearerToken)
                    .post(body)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        }

        executeRequest(request, callback);
    }

    public static void put(String baseUrl, JSONObject jsonBody, String endpoint, String bearerToken, ApiResponseCallback callback, String accountName) {
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());

        String url = String.format("%s%s", accountName != null ? accountName : baseUrl, endpoint);

        Request request;

        if (bearerToken != null && bearerToken.length() > 0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", bearerToken)
                    .put(body)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .build();
        }

        executeRequest(request, callback);
    }

    /**
     * DELETE is sent without a body; the URL and token rules match get.
     */
    public static void delete(String baseUrl, String endpoint, String bearerToken, ApiResponseCallback callback, String accountName) {
        String url = String.format("%s%s", accountName != null ? accountName : baseUrl, endpoint);

        Request request;

        if (bearerToken != null && bearerToken.length() > 0) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", bearerToken)
                    .delete()
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .delete()
                    .build();
        }

        executeRequest(request, callback);
    }

    /**
     * Enqueues the call on OkHttp's background dispatcher and returns at once; results come back
     * through handler.
     */
    private static void executeRequest(Request request, ApiResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts or an unreachable host arrive here rather
                // than in onResponse.
                handler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read on the worker thread before posting, because the finally
                    // block closes the response before the posted lambda runs.
                    String responseBody = response.body().string();
                    handler.post(() -> {
                        // isSuccessful means a status of 200 to 299; for any other code the read
                        // body is discarded and the error message carries the response's
                        // description instead.
                        if (response.isSuccessful()) {
                            callback.onSuccess(responseBody);
                        } else {
                            callback.onError(new IOException("Unexpected code " + response));
                        }
                    });
                } catch (Exception e) {
                    // Failures while reading the body are reported through onError as well.
                    handler.post(() -> callback.onError(e));
                } finally {
                    // Closing releases the connection; the posted lambda only needs the
                    // already-read string and the status code.
                    response.close();
                }
            }
        });
    }
}
