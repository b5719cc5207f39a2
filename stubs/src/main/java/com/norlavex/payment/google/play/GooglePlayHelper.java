/*
 * Stand-in for the Google Play billing wrapper. The store finds a product when its id is given and
 * its type is "inapp" or "subs" (then OnQuerySkuDetailCallback.onResponse); otherwise the purchase
 * handler gets an error. The billing sheet does not open and the purchase ends unpaid: the handler
 * is told later that it was cancelled.
 */
package com.norlavex.payment.google.play;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.payment.components.StoreAnswer;
import com.norlavex.support.components.EglsSupport;

/** Google Play purchases, as a stand-in; they end unpaid. */
public final class GooglePlayHelper {

    /** Told once the product's details are found. */
    public interface OnQuerySkuDetailCallback {
        void onResponse();
    }

    private static final GooglePlayHelper INSTANCE = new GooglePlayHelper();

    public static GooglePlayHelper getInstance() {
        return INSTANCE;
    }

    /** Queries the product's details; purchaseType is "inapp" or "subs". */
    public void requestPurchase(final Activity activity, final String purchaseType, final String productId,
                                String eglsOrder, int requestCode, String amount, final OnQuerySkuDetailCallback callback) {
        StoreAnswer.post(() -> {
            if (!TextUtils.isEmpty(productId) && ("inapp".equals(purchaseType) || "subs".equals(purchaseType))) {
                callback.onResponse();
            } else {
                handlePurchaseError(activity, null, "SKU_NOT_FOUND", true, true);
            }
        });
    }

    /** The billing sheet closes with nothing bought. */
    public void launchBillingFlow(Activity activity) {
        StoreAnswer.toPurchaseHandler(activity, false);
    }

    /** Reports a failed purchase to the purchase handler; purchase is the store's purchase, if any. */
    public void handlePurchaseError(Activity activity, Object purchase, String reason, boolean isFinishActivity,
                                    boolean isShowMessage) {
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, isFinishActivity, reason, isShowMessage);
        }
    }
}
