/*
 * Callback contract with three hooks, each given an Activity and a permission type string; the
 * closing hook also receives a needRestart flag.
 */
package com.norlavex.platform.interfaces;

import android.app.Activity;

public interface OnAGPPermissionCallback {
    void onActive(Activity activity, String permissionType);

    void onContinue(Activity activity, String permissionType);

    void onClosed(Activity activity, String permissionType, boolean needRestart);
}
