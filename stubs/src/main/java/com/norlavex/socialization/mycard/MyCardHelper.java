/*
 * Stand-in for the AGS layer's MyCard payment helper. No MyCard service is here, so nothing is ever
 * paid: a purchase answers SubmitCancel, a payment-screen result SubmitFailed.
 */
package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/** MyCard purchases; they end unpaid. */
public class MyCardHelper {

    /** The payment screen closes with nothing paid. */
    public void requestPurchase(Activity activity, String authCode) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitCancel);
    }

    /** No payment can be confirmed as paid. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitFailed);
    }
}
