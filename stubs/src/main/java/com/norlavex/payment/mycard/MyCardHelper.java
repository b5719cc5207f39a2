/*
 * Stand-in for the MyCard payment SDK wrapper. No MyCard screen opens: the payment comes back
 * unpaid, so the purchase handler is told later that it was cancelled and the purchase screen
 * closes, as that screen does for an unpaid MyCard result.
 */
package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.payment.components.StoreAnswer;

/** MyCard payments, as a stand-in; they end unpaid. */
public final class MyCardHelper {

    private static final MyCardHelper INSTANCE = new MyCardHelper();

    public static MyCardHelper getInstance() {
        return INSTANCE;
    }

    /** Nothing is left unfinished, as nothing is ever paid. */
    public void checkUnFinishedPurchase(Activity activity) {
    }

    public void requestPurchase(Activity activity, String authCode, String amount, String productId, boolean isSandbox) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }

    /** A MyCard screen that came back OK: the payment is still not confirmed as paid. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }
}
