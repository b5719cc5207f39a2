/*
 * Stand-in for the AGS layer's Alipay helper (wraps the Alipay SDK). It looks for the Alipay app on
 * the device; a purchase is never paid and answers SubmitCancel.
 */
package com.norlavex.socialization.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/** Alipay purchases; they end unpaid. */
public class AliPayHelper {

    /** Told whether an Alipay account is on the device. */
    public interface CheckAccountIfExistCallback {
        void onCallback(boolean isExist);
    }

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** An account can be on the device only when the Alipay app is. */
    public void checkAccountIfExist(final Activity activity, final CheckAccountIfExistCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(checkInstallation(activity));
            }
        });
    }

    public boolean checkInstallation(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The Alipay sheet closes with nothing paid. */
    public void requestPurchase(Activity activity, String orderString) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitCancel);
    }
}
