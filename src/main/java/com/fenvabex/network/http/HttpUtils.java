/*
 * get and post both hand an execute call to a cached thread pool. The worker opens an
 * HttpURLConnection, writes the body for POST and reads the whole response as UTF-8. It then posts
 * either the result or the IOException back to the main looper for the callback. Requests run in
 * parallel, so callbacks can arrive in any order; tag only labels the failure log.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP off the main thread; the answer comes back on the main thread. When the system property
 * fenvabex.server is set (e.g. http://127.0.0.1:8080), it replaces scheme and host of every URL.
 */
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();
    /**
     * A cached pool makes a new thread whenever none is idle, so simultaneous requests each get
     * their own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public void get(String tag, String url, HttpRequest request, StringCallback callback) {
        String query = request.query.isEmpty() ? "" : (url.contains("?") ? "&" : "?") + request.query;
        execute(tag, "GET", url + query, null, callback);
    }

    public void post(String tag, String url, HttpRequest request, StringCallback callback) {
        // The body here is never null, because the builder starts it as "", so every POST writes a
        // body and sets the JSON content type.
        execute(tag, "POST", url, request.body, callback);
    }

    private void execute(final String tag, final String method, final String url, final String body,
                         final StringCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(method, url, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    LogUtils.W(tag + " request failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static String request(String method, String url, String body) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("fenvabex.server");
        if (server != null) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setRequestMethod(method);
            // Connecting and reading each wait at most ten seconds before an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null body, as for GET, sends no request body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, becomes a failure without the
            // body being read.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + target);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until the end of the stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, whether the request succeeds or throws.
            conn.disconnect();
        }
    }
}
