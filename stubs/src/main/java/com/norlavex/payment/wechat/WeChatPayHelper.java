/*
 * Stand-in for the WeChat Pay SDK wrapper. No WeChat sheet opens: the payment is answered later as
 * cancelled (onCancel).
 */
package com.norlavex.payment.wechat;

import android.app.Activity;

import com.norlavex.payment.components.StoreAnswer;

/** WeChat Pay payments, as a stand-in; they end unpaid. */
public final class WeChatPayHelper {

    public interface WeChatPurchaseCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errResult);
    }

    private static final WeChatPayHelper INSTANCE = new WeChatPayHelper();

    public static WeChatPayHelper getInstance() {
        return INSTANCE;
    }

    public void requestPurchase(Activity activity, String partnerId, String prepayId, String nonceStr,
                                String timeStamp, String sign, final WeChatPurchaseCallback callback) {
        StoreAnswer.post(callback::onCancel);
    }
}
