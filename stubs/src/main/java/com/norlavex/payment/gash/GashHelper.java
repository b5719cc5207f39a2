/*
 * Stand-in for the Gash payment SDK wrapper. No Gash screen opens: the payment comes back unpaid,
 * so the purchase handler is told later that it was cancelled and the purchase screen closes, as
 * that screen does for an unpaid Gash result.
 */
package com.norlavex.payment.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.payment.components.StoreAnswer;
import com.norlavex.support.beans.TradeInfo;

/** Gash payments, as a stand-in; they end unpaid. */
public final class GashHelper {

    private static final GashHelper INSTANCE = new GashHelper();

    public static GashHelper getInstance() {
        return INSTANCE;
    }

    public void requestPurchase(Activity activity, TradeInfo tradeInfo, String gashInfo) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }

    /** A Gash screen that came back with success: the payment is still not confirmed as paid. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, TradeInfo tradeInfo) {
        StoreAnswer.toPurchaseHandler(activity, true);
    }
}
