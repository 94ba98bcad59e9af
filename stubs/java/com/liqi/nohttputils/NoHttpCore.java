// Small working replacement for NoHttpUtils' internals (not served by any registry here): settings, worker pool,
// main-thread delivery and HTTP helpers shared by RxNoHttpUtils and NohttpDownloadUtils.
package com.liqi.nohttputils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NoHttpCore {

    public static volatile int connectTimeout = 30;   // seconds
    public static volatile int readTimeout = 30;      // seconds
    public static volatile int retry = 0;
    private static int poolSize = 3;
    private static ExecutorService pool;

    private NoHttpCore() {
    }

    static synchronized void configure(int connect, int read, int retryCount, int threads) {
        connectTimeout = connect;
        readTimeout = read;
        retry = retryCount;
        poolSize = Math.max(1, threads);
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    public static synchronized void execute(Runnable task) {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(poolSize, r -> {
                Thread t = new Thread(r, "nohttp-worker");
                t.setDaemon(true);
                return t;
            });
        }
        pool.execute(task);
    }

    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs call, running it again up to retries more times while it throws an IOException. */
    public static <T> T withRetry(int retries, Callable<T> call) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return call.call();
            } catch (IOException e) {
                if (i >= retries) {
                    throw e;
                }
            }
        }
    }

    public static HttpURLConnection open(String url, int connectSec, int readSec) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectSec * 1000);
        conn.setReadTimeout(readSec * 1000);
        return conn;
    }

    public static void checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IllegalStateException("HTTP " + code + " from " + conn.getURL());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
