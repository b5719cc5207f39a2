/*
 * Stand-in plumbing shared by the billing stand-ins of com.norlavex.payment (no such class is in
 * the billing SDK): a store's answer arrives later on the main thread, and nothing is ever paid.
 * Test-only switch: paidForTests makes the stores answer paid; a test sets it, no main code does.
 */
package com.norlavex.payment.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKPurchaseHandler;

/** How the billing stand-ins answer: later, on the main thread, unpaid unless a test says paid. */
public final class StoreAnswer {

    /** Set by tests only; false (unpaid) by default. */
    public static boolean paidForTests;

    private StoreAnswer() {
    }

    /** Runs the answer later on the main thread, as a store's answer arrives. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * The store's screen came back: tells the purchase handler later that the purchase on this
     * screen was cancelled (finished when paidForTests); with closeScreen the screen closes too, as
     * the purchase screen does itself when a store screen comes back unpaid.
     */
    public static void toPurchaseHandler(final Activity activity, final boolean closeScreen) {
        post(() -> {
            if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                SDKPurchaseHandler handler = EglsSupport.getInstance().getSDKPurchaseHandler();
                if (paidForTests) {
                    handler.onFinish(activity, true);
                } else {
                    handler.onCancel(activity, true);
                }
            }
            if (closeScreen) {
                activity.finish();
            }
        });
    }
}
