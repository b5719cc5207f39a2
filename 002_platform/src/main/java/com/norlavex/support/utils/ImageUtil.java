package com.norlavex.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Images loaded over HTTP.
 */
public class ImageUtil {

    public interface OnLoadImageCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * GETs url on a worker thread and hands the decoded bitmap to callback on that thread. On a
     * failure the callback is not called.
     */
    public static void uriToBitmap(final String url, final OnLoadImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = StringUtil.get(url);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        callback.onLoaded(bitmap);
                    }
                } catch (IOException e) {
                    LogUtil.debug("uriToBitmap(" + url + "):" + e);
                }
            }
        }).start();
    }
}
