/*
 * Stand-in for the billing SDK's entry point (com.norlavex.payment). No billing service is here,
 * so there is nothing to set up, keep or release; the helpers answer unpaid (see StoreAnswer).
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.app.Application;

import com.norlavex.support.beans.TradeInfo;

/** The billing SDK's lifecycle entry, as a stand-in. */
public final class EglsPayment {

    private static final EglsPayment INSTANCE = new EglsPayment();

    public static EglsPayment getInstance() {
        return INSTANCE;
    }

    public void initApplication(Application app) {
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void release(Activity activity) {
    }

    /** The helpers here need nothing of the trade. */
    public void setTradeInfo(TradeInfo tradeInfo) {
    }
}
