/*
 * Stand-in for the Adyen checkout SDK wrapper. The payment session is set up (status 0, no
 * payment reference yet, a made-up setup token); the checkout screen does not open and comes back
 * unpaid, so the purchase handler is told later that it was cancelled (with isFinishActivity, as
 * the purchase screen leaves the Adyen result to this helper).
 */
package com.norlavex.payment.adyen;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.payment.components.StoreAnswer;

/** Adyen checkout, as a stand-in; it ends unpaid. */
public final class AdyenHelper {

    /** Told the session set-up; status 0 = ready. */
    public interface OnRequestPaymentSessionHandler {
        void onRequestPaymentSession(int status, String pspReference, String paymentSession);
    }

    /** Clear of the purchase screen's other request codes (1, 9999, One Store's 101 to 999). */
    public static final int REQUEST_CODE_CHECKOUT = 1000;

    private static final AdyenHelper INSTANCE = new AdyenHelper();

    public static AdyenHelper getInstance() {
        return INSTANCE;
    }

    public void requestPurchase(Activity activity, final OnRequestPaymentSessionHandler handler) {
        final String setupToken = "setup-" + Long.toHexString(System.nanoTime());
        StoreAnswer.post(() -> handler.onRequestPaymentSession(0, "", setupToken));
    }

    /** The server's payment session: the checkout screen comes back unpaid. */
    public void handlePaymentSessionResponse(Activity activity, String paymentSession) {
        StoreAnswer.toPurchaseHandler(activity, false);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreAnswer.toPurchaseHandler(activity, false);
    }
}
