/*
 * Stand-in for the AGS layer's One Store billing helper. No store is here, so nothing is ever paid:
 * a purchase answers SubmitCancel.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/** One Store purchases; they end unpaid. */
public class OneStoreHelper {

    /** The purchase sheet closes with nothing bought. */
    public void requestPurchase(Activity activity, String orderId, String productId) {
        AGSHelper.submitLater(AGSGlobal.AGSOperationCode.SubmitCancel);
    }
}
