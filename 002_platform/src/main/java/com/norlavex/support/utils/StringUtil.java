package com.norlavex.support.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Texts loaded over HTTP.
 */
public class StringUtil {

    public interface OnLoadStringCallback {
        void onLoaded(String value);
    }

    /**
     * GETs url on a worker thread and hands the body to callback on the main thread. On a failure
     * the callback is not called, so the caller keeps what it had and may ask again.
     */
    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String value;
                try {
                    value = new String(get(url), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    LogUtil.debug("uriToString(" + url + "):" + e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(value);
                    }
                });
            }
        }).start();
    }

    /** The body of a GET of url; an answer other than 200 is an IOException. */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
