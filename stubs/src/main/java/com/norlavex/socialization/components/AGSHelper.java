/*
 * Stand-in for the AGS layer's global helper that holds the purchase-outcome callback.
 */
package com.norlavex.socialization.components;

import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;

/** Holds the one purchase-outcome callback that the billing helpers answer through. */
public class AGSHelper {

    public static OnAGSDataSubmitCallback onAGSDataSubmitCallback;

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
     * unpaid outcome, later on the main thread as a store answers, with no values.
     */
    public static void submitLater(final AGSGlobal.AGSOperationCode code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != onAGSDataSubmitCallback) {
                    onAGSDataSubmitCallback.onDataSubmit(code.ordinal(), null);
                }
            }
        });
    }
}
