/*
 * Stand-in for the AGS layer's Naver Cafe helper (wraps the Naver Cafe SDK): the cafe is always
 * there, and opening it prints the request.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;

/** The Naver Cafe (fan site). */
public class NaverHelper {

    public boolean isReady() {
        return true;
    }

    public void requestNaverCafe(Activity activity, int code, String param, boolean flag1, boolean flag2) {
        System.out.println("[naver cafe] open: code=" + code + ", param=" + param);
    }
}
