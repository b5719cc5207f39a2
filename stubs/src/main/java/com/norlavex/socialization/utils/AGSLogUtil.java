/*
 * Stand-in for the AGS layer's log switch.
 */
package com.norlavex.socialization.utils;

/** The AGS layer's log switch; the stand-ins write no log of their own, so it is only kept. */
public class AGSLogUtil {

    private static boolean sEnabled;

    public static void setEnable(boolean enable) {
        sEnabled = enable;
    }
}
