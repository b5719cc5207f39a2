/*
 * Writes Android log lines under one shared tag and shows short toasts. Debug lines appear only
 * after setEnable(true), while print writes at any priority regardless of that flag.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast helpers.
 */
public class LogUtil {

    private static String tag = "EGLS SDK";
    /**
     * False until setEnable is called; EglsSupport.initApplication sets it from the debuggable
     * flag.
     */
    private static boolean enable = false;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static boolean isEnable() {
        return enable;
    }

    /** Prints with an android.util.Log priority (4 = INFO). */
    public static void print(int level, String message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.println(level, tag, String.valueOf(message));
    }

    public static void debug(String message) {
        if (enable) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void toast(Context context, String message) {
        // Null contexts and blank messages are ignored without showing a toast.
        if (context != null && !FormatUtil.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
