package com.norlavex.platform.components;

import android.util.Log;

import com.norlavex.platform.utils.AGPConstants;

/**
 * The AGP part's log: static, so it works without an instance. Debug output only when enabled.
 */
public class Logger {

    private static boolean debugEnabled = false;
    private static boolean hasAgpVersion = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Whether the game's manifest names an AGP version; the tag then carries the SDK version. */
    public static void setHasAgpVersion(boolean has) {
        hasAgpVersion = has;
    }

    public static void log(String message) {
        debug(message);
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(tag(), String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (debugEnabled) {
            Log.i(tag(), String.valueOf(message));
        }
    }

    public static void warn(String message) {
        Log.w(tag(), String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(tag(), String.valueOf(message));
    }

    private static String tag() {
        return hasAgpVersion ? "EGLS AGP " + AGPConstants.SDK_VERSION : "EGLS AGP";
    }
}
