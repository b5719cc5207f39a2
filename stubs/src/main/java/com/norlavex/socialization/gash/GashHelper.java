/*
 * Stand-in for the AGS layer's Gash payment helper. No Gash service is here, so nothing is ever
 * paid: a purchase answers SubmitCancel, a payment-screen result SubmitFailed.
 */
package com.norlavex.socialization.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/** Gash purchases; they end unpaid. */
public class GashHelper {

    /** The payment screen closes with nothing paid. */
    public void requestPurchase(Activity activity, String coid, String token) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitCancel);
    }

    /** No payment can be confirmed as paid. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitFailed);
    }
}
