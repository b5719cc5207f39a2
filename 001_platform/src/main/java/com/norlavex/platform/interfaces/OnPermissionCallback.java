package com.norlavex.platform.interfaces;

import android.app.Activity;

/**
 * 权限回调接口
 */

public interface OnPermissionCallback {
    /**
     * 获取权限启动应用
     */
    void onActive(Activity activity, String permission);

    /**
     * 继续获取权限
     */
    void onContinue(Activity activity, String permission);

    /**
     * 已关闭权限
     */
    void onClosed(Activity activity, String permission, boolean isRepeat);
}
