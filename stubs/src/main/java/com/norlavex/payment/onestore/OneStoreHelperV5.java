/*
 * Stand-in for the One Store billing (v5) wrapper. No One Store screen opens: the purchase comes
 * back unpaid, so the purchase handler is told later that it was cancelled and the purchase screen
 * closes, as that screen does for an unpaid One Store result.
 */
package com.norlavex.payment.onestore;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.payment.components.StoreAnswer;

/** One Store purchases, as a stand-in; they end unpaid. */
public final class OneStoreHelperV5 {

    private static final OneStoreHelperV5 INSTANCE = new OneStoreHelperV5();

    public static OneStoreHelperV5 getInstance() {
        return INSTANCE;
    }

    public void requestPurchase(Activity activity, String eglsOrder, String productName, String productId,
                                String amount, int requestCode) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }

    /** A One Store screen that came back OK: the purchase is still not confirmed as paid. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }
}
