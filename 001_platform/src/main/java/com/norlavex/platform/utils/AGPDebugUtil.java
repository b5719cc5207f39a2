/*
 * Writes debug messages through LogUtil under a tag built from the SDK version, only while
 * isEnable is true; setEnable switches it, and it starts off.
 */
package com.norlavex.platform.utils;

import com.norlavex.support.utils.LogUtil;

/**
 * SDK DEBUG
 */
public class AGPDebugUtil
{
    private static final String TAG = "EGLS AGP SDK " + AGPConstants.SDK_VERSION;

    public static boolean isEnable = false; // DEBUG

    public static void printInfo(String message)
    {
        if (isEnable)
        {
            LogUtil.setTag(TAG);
            LogUtil.print(4, message);
        }
    }

    public static void setEnable(boolean enable)
    {
        AGPDebugUtil.isEnable = enable;
    }
}
