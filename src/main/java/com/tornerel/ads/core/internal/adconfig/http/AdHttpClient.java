/*
 * Sends each POST on a thread of a shared daemon pool and reports back on that same thread. It
 * calls onFail with the HTTP status for any non-200 answer, onFail(-1) if it failed before a
 * status came, and onFail(200) if reading the body failed; otherwise it calls onSuccess with the
 * body as UTF-8 text.
 */
package com.tornerel.ads.core.internal.adconfig.http;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.utils.AesGzipCodec;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * HTTP POST to the ad server, off the main thread.
 */
public final class AdHttpClient {

    /**
     * A cached pool starts threads as needed and reuses idle ones; daemon threads don't keep the
     * JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "tornerel-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AdHttpClient() {
    }

    public interface ResponseCallback {
        void onSuccess(String result);

        void onFail(int code);
    }

    public static void post(final String url, final Map<String, String> headers, final byte[] body,
                            final int timeoutSeconds, final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 until a status is read, so onFail(-1) means the connection or the
                // upload failed.
                int code = -1;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Seconds to milliseconds: 15 becomes 15000 for the connect and again for each
                    // read.
                    connection.setConnectTimeout(timeoutSeconds * 1000);
                    connection.setReadTimeout(timeoutSeconds * 1000);
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    code = connection.getResponseCode();
                    // Any status but 200, even another 2xx, counts as failure, and the body is not
                    // read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        callback.onFail(code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    // Always decoded as UTF-8, whatever charset the answer declares.
                    result = new String(AesGzipCodec.readAll(in), "UTF-8");
                    connection.disconnect();
                } catch (Exception e) {
                    LogUtil.e("AdHttpClient", "post " + url + " failed: " + e);
                    callback.onFail(code);
                    return;
                }
                // Outside the try, so an exception thrown by onSuccess reaches the pool thread
                // instead of turning into onFail.
                callback.onSuccess(result);
            }
        });
    }
}
