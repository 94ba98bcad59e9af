// Small working replacement for NoHttpUtils' NohttpDownloadUtils (not served by any registry here): downloads a url
// to a file on a worker thread, optionally resuming a partial file with a Range request; callbacks (what = 0) on
// the main thread.
package com.liqi.nohttputils.download;

import android.content.Context;

import com.liqi.nohttputils.NoHttpCore;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class NohttpDownloadUtils {

    public static DownloadBuild getNohttpDownloadBuild() {
        return new DownloadBuild();
    }

    public static class DownloadBuild {
        private String url;
        private String fileName;
        private String fileFolder;
        private boolean range;
        private boolean deleteOld;
        private int connectTimeout = NoHttpCore.connectTimeout;
        private int readTimeout = NoHttpCore.readTimeout;
        private int retryCount = NoHttpCore.retry;
        private DownloadListener listener;

        public DownloadBuild addDownloadParameter(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
            return this;
        }

        public DownloadBuild setRange(boolean range) {
            this.range = range;
            return this;
        }

        public DownloadBuild setDownloadListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadBuild setDeleteOld(boolean deleteOld) {
            this.deleteOld = deleteOld;
            return this;
        }

        public DownloadBuild setFileFolder(String fileFolder) {
            this.fileFolder = fileFolder;
            return this;
        }

        public DownloadBuild setReadTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public DownloadBuild setConnectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public DownloadBuild setRetryCount(int count) {
            retryCount = count;
            return this;
        }

        public void satart(Context context) {
            File file = new File(fileFolder != null ? fileFolder : context.getFilesDir().getPath(), fileName);
            // Nothing here can cancel a started download, so onCancel is never called, although
            // NoHttp calls it when a download is cancelled.
            NoHttpCore.execute(() -> {
                try {
                    if (deleteOld) {
                        file.delete();
                    }
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    NoHttpCore.withRetry(retryCount, () -> download(file));
                    NoHttpCore.runOnMain(() -> listener.onFinish(0, file.getAbsolutePath()));
                } catch (Exception e) {
                    NoHttpCore.runOnMain(() -> listener.onDownloadError(0, e));
                }
            });
        }

        private Void download(File file) throws Exception {
            long have = range && file.exists() ? file.length() : 0;
            HttpURLConnection conn = NoHttpCore.open(url, connectTimeout, readTimeout);
            try {
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                    if (conn.getResponseCode() == 416) {   // the old file does not fit the server's: start over
                        file.delete();
                        return download(file);
                    }
                }
                NoHttpCore.checkStatus(conn);
                boolean resume = conn.getResponseCode() == 206;
                long start = resume ? have : 0;
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : start + length;
                Headers headers = new Headers(conn.getHeaderFields());
                NoHttpCore.runOnMain(() -> listener.onStart(0, resume, start, headers, total));
                long t0 = System.currentTimeMillis();
                long done = start;
                int last = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            progress(percent, done, start, t0);
                        }
                    }
                }
                if (total > 0 && done < total) {
                    throw new IOException("Download ended at " + done + " of " + total + " bytes");
                }
                if (last != 100) {
                    progress(100, done, start, t0);
                }
                return null;
            } finally {
                conn.disconnect();
            }
        }

        private void progress(int percent, long done, long start, long t0) {
            long speed = (done - start) * 1000 / Math.max(1, System.currentTimeMillis() - t0);
            NoHttpCore.runOnMain(() -> listener.onProgress(0, percent, done, speed));
        }
    }
}
