/*
 * Stand-in for the Alipay SDK wrapper of the billing SDK. No Alipay sheet opens: the result comes
 * later as "6001" (user cancelled); only "9000" would mean paid.
 */
package com.norlavex.payment.alipay;

import android.app.Activity;

import com.norlavex.payment.components.StoreAnswer;

/** Alipay payments, as a stand-in; they end unpaid. */
public final class AliPayHelper {

    /** Told the Alipay result status; "9000" = paid. */
    public interface OnAliPayResultCallback {
        void onPayResult(String status);
    }

    private static final AliPayHelper INSTANCE = new AliPayHelper();

    public static AliPayHelper getInstance() {
        return INSTANCE;
    }

    public void requestPurchase(Activity activity, String orderInfo, final OnAliPayResultCallback callback) {
        StoreAnswer.post(() -> callback.onPayResult("6001"));
    }
}
