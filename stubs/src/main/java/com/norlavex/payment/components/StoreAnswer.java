/*
 * Stand-in plumbing shared by the billing stand-ins of com.norlavex.payment (no such class is in
 * the billing SDK): a store's answer arrives later on the main thread, and nothing is ever paid.
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.components.EglsSupport;

/** How the billing stand-ins answer: later, on the main thread, unpaid. */
public final class StoreAnswer {

    private StoreAnswer() {
    }

    /** Runs the answer later on the main thread, as a store's answer arrives. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * The store's screen came back: tells the purchase handler later that the purchase on this
     * screen was cancelled; with closeScreen the screen closes too, as
     * the purchase screen does itself when a store screen comes back unpaid.
     */
    public static void toPurchaseHandler(final Activity activity, final boolean closeScreen) {
        post(() -> {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(activity, true);
            }
            if (closeScreen) {
                activity.finish();
            }
        });
    }
}
