// Small working replacement for NoHttpUtils' RxNoHttpUtils (not served by any registry here): init settings and
// form-encoded POST requests run on a worker pool, the body given as is (String) or parsed with Gson, answered on
// the main thread.
package com.liqi.nohttputils;

import android.content.Context;

import com.google.gson.Gson;
import com.liqi.nohttputils.interfa.OnIsRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RxNoHttpUtils {

    /**
     * The context is ignored, since requests here go through HttpURLConnection, while NoHttp
     * itself needs a context to be initialized.
     */
    public static InitBuilder rxNoHttpInit(Context context) {
        return new InitBuilder();
    }

    public static RequestBuilder rxNohttpRequest() {
        return new RequestBuilder();
    }

    public static class InitBuilder {
        private int connectTimeout = 30;
        private int readTimeout = 30;
        private int threadPoolSize = 3;
        private int retry;

        // cookies, database, debug/log names, run-request size and error hint are accepted and not used
        public InitBuilder setCookieEnable(boolean enable) {
            return this;
        }

        public InitBuilder setDbEnable(boolean enable) {
            return this;
        }

        public InitBuilder isDebug(boolean isDebug) {
            return this;
        }

        public InitBuilder setDebugName(String name) {
            return this;
        }

        public InitBuilder setConnectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public InitBuilder setReadTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public InitBuilder setThreadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public InitBuilder setRunRequestSize(int size) {
            return this;
        }

        public InitBuilder setRxRequestUtilsWhy(int why) {
            return this;
        }

        public InitBuilder setRetry(int count) {
            retry = count;
            return this;
        }

        public InitBuilder setAnUnknownErrorHint(String hint) {
            return this;
        }

        public void startInit() {
            NoHttpCore.configure(connectTimeout, readTimeout, retry, threadPoolSize);
        }
    }

    public static class RequestBuilder {
        private String url;
        private final Map<String, Object> params = new LinkedHashMap<>();

        public RequestBuilder post() {
            return this;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParameter(Map<String, Object> map) {
            if (map != null) {
                params.putAll(map);
            }
            return this;
        }

        public <T> Request<T> builder(Class<T> type, OnIsRequestListener<T> listener) {
            return new Request<>(type, listener);
        }

        public class Request<T> {
            private final Class<T> type;
            private final OnIsRequestListener<T> listener;

            Request(Class<T> type, OnIsRequestListener<T> listener) {
                this.type = type;
                this.listener = listener;
            }

            public void requestRxNoHttp() {
                NoHttpCore.execute(() -> {
                    try {
                        String body = NoHttpCore.withRetry(NoHttpCore.retry, this::post);
                        T result = type == String.class ? type.cast(body) : new Gson().fromJson(body, type);
                        NoHttpCore.runOnMain(() -> listener.onNext(result));
                    } catch (Throwable e) {
                        NoHttpCore.runOnMain(() -> listener.onError(e));
                    }
                });
            }

            private String post() throws IOException {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                byte[] data = form.toString().getBytes("UTF-8");
                HttpURLConnection conn = NoHttpCore.open(url, NoHttpCore.connectTimeout, NoHttpCore.readTimeout);
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(data.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(data);
                    }
                    NoHttpCore.checkStatus(conn);
                    return new String(NoHttpCore.readAll(conn.getInputStream()), "UTF-8");
                } finally {
                    conn.disconnect();
                }
            }
        }
    }
}
