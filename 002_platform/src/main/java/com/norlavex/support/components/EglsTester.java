package com.norlavex.support.components;

import android.util.Log;

import com.norlavex.support.utils.LogUtil;

/**
 * Debug printing of the 002 SDK: debug lines only while LogUtil is enabled, errors always.
 */
public class EglsTester {

    public static void printDebug(String message) {
        LogUtil.debug(message);
    }

    public static void printError(String message) {
        LogUtil.print(Log.ERROR, message);
    }
}
