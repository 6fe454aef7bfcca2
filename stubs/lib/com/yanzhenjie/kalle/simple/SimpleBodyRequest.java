/*
 * perform() reads Kalle's config at call time. A daemon thread then posts the body through
 * HttpURLConnection with 10 s timeouts, sending the stored cookies and saving the returned ones,
 * and hands the converter's result to the main looper.
 */
package com.yanzhenjie.kalle.simple;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the Kalle stand-in (see Kalle): a request with a body. perform() posts it on a
 * background thread and hands the converted answer to the callback on the main thread. A request
 * that gets no answer (no network, no server) is logged and reaches no callback.
 */
public class SimpleBodyRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "kalle");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Api {
        private final String url;
        private JsonBody body;

        public Api(String url) {
            this.url = url;
        }

        public Api body(JsonBody body) {
            this.body = body;
            return this;
        }

        public void perform(final SimpleCallback<String> callback) {
            final KalleConfig config = Kalle.getConfig();
            EXECUTOR.execute(() -> {
                try {
                    SimpleResponse<String, String> response = execute(config);
                    MAIN.post(() -> callback.onResponse(response));
                } catch (Exception e) {
                    log(config, "POST " + url + " failed: " + e);
                }
            });
        }

        private SimpleResponse<String, String> execute(KalleConfig config) throws Exception {
            if (config.getNetwork() != null && !config.getNetwork().isAvailable())
                throw new IOException("network unavailable");
            URI uri = URI.create(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.contentType());
            if (config.getCookieStore() != null) {
                for (Map.Entry<String, List<String>> header : config.getCookieStore().get(uri).entrySet()) {
                    for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
                }
            }
            log(config, "POST " + url + " " + body);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.bytes());
            }
            int code = connection.getResponseCode();
            if (config.getCookieStore() != null) config.getCookieStore().add(uri, connection.getHeaderFields());
            String text;
            // Status 400 and above reads the error stream; an answer with no stream gives an empty
            // string.
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                text = read(in);
            } finally {
                connection.disconnect();
            }
            log(config, code + " " + text);
            return config.getConverter().convert(code, text);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void log(KalleConfig config, String message) {
        for (LoggerInterceptor interceptor : config.getInterceptors()) interceptor.log(message);
    }
}
