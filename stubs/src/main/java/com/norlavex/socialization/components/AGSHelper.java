/*
 * Stand-in for the AGS layer's global helper that holds the purchase-outcome callback.
 * Test-only switch: paidForTests makes the billing stand-ins answer paid; a test sets it, no main
 * code does.
 */
package com.norlavex.socialization.components;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;

/** Holds the one purchase-outcome callback that the billing helpers answer through. */
public class AGSHelper {

    public static OnAGSDataSubmitCallback onAGSDataSubmitCallback;

    /** Set by tests only; false (unpaid) by default. */
    public static boolean paidForTests;

    private static AGSHelper sInstance;

    public static synchronized AGSHelper getInstance() {
        if (null == sInstance) {
            sInstance = new AGSHelper();
        }
        return sInstance;
    }

    public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback callback) {
        onAGSDataSubmitCallback = callback;
    }

    /**
     * Stand-in plumbing for the billing stand-ins: tells the callback set at that time the given
     * unpaid outcome, later on the main thread as a store answers, with no values; when
     * paidForTests, SubmitSuccess with the order id (eglsOrderId) instead.
     */
    public static void submitLater(final AGSGlobal.AGSOperationCode code, final String eglsOrderId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == onAGSDataSubmitCallback) {
                    return;
                }
                if (paidForTests) {
                    ContentValues values = new ContentValues();
                    values.put("eglsOrderId", eglsOrderId);
                    onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
                } else {
                    onAGSDataSubmitCallback.onDataSubmit(code.ordinal(), null);
                }
            }
        });
    }
}
