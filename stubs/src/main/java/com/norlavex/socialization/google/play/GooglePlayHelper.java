/*
 * Stand-in for the AGS layer's Google Play billing helper. No store is here, so nothing is ever
 * paid: a purchase answers SubmitCancel, a store result SubmitFailed.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/** Google Play purchases; they end unpaid. */
public class GooglePlayHelper {

    /** The purchase sheet closes with nothing bought. */
    public void requestPurchase(Activity activity, String productId, String payload, int requestCode) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitCancel);
    }

    /** No purchase can be confirmed as paid. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitFailed);
    }
}
