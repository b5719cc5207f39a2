package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * The game's receiver of purchase results (EglsSupport.setSDKPurchaseHandler). activity is the
 * purchase screen; with isFinishActivity true the purchase is over there and the handler closes it.
 */
public interface SDKPurchaseHandler {

    /** An order was made and the pay channel takes over. */
    void onStart();

    void onFinish(Activity activity, boolean isFinishActivity);

    void onCancel(Activity activity, boolean isFinishActivity);

    /** message may be empty; isShowMessage asks the handler to show it to the player. */
    void onError(Activity activity, boolean isFinishActivity, String message, boolean isShowMessage);
}
