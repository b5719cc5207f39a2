/*
 * Runs a purchase screen that either hands the trade straight to a payment helper or shows a
 * picker page with wallet buttons and a card-entry page. initData copies the launch extras into
 * mTradeInfo and shares them with EglsPayment and EglsNative, and onCreate picks a route from the
 * trade flag and the provider flags in EglsSupport. Request results come back through
 * handleResultFromHelper, which reads the server order from EglsNative.getTradeResult(), checks
 * it, and starts the matching payment SDK or opens AGPBrowserAcitivity. onActivityResult forwards
 * results of launched payment screens to their helper. pageAction and stepAction record the
 * visible page and the chosen carrier card, and changeUI redraws from them.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.alipay.AliPayHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.payment.gash.GashHelper;
import com.norlavex.payment.google.play.GooglePlayHelper;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.payment.onestore.OneStoreHelperV5;
import com.norlavex.payment.wechat.WeChatPayHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.utils.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EglsPurchaseActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Accepted card values per carrier; isHaveProduct allows a carrier only when the trade amount
     * equals one entry exactly, so an amount of "30" passes every list while "1" passes only
     * AGPJCard.
     */
    private final int[] AGPUnicomCard = {20, 30, 50, 100, 300, 500};
    private final int[] AGPMobileCard = {10, 20, 30, 50, 100, 300};
    private final int[] AGPTelecomCard = {20, 30, 50, 100};
    private final int[] AGPJCard = {1, 10, 30, 50, 100, 300, 500};

    /**
     * Root container whose background onCreate clears before it hands the trade to a payment
     * helper.
     */
    private LinearLayout llPayRoot;

    // 主体布局
    private ConstraintLayout clPayFrame;
    private ImageButton ibPayClose;
    private TextView tvPayTitle;

    // 充值详情布局
    private TextView tvPayMessage;
    private TextView tvPayTip;
    private TextView tvPayAmount;

    // 充值方式布局
    private ImageButton ibPayMobile;
    private ImageButton ibPayUnicom;
    private ImageButton ibPayTelecom;
    private ImageButton ibPayJcard;
    private ImageButton ibPayAlipay;
    private ImageButton ibPayWeChat;

    // 充值卡布局
    private EditText etPayNumber;
    private EditText etPayPassword;
    private Button btnPaySubmit;
    private TextView tvPayWarning;

    // Data
    private TradeInfo mTradeInfo = new TradeInfo();
    /**
     * Holds an Action.UI ordinal, PAY_BASE or PAY_CARD; onPressCross and changeUI branch on it,
     * and any other value makes both do nothing.
     */
    private int pageAction;
    /**
     * Action.Step ordinal of the carrier picked in onClick; setPayUI4Card reads it for the title
     * and the submit button passes it to payWithCarrier, so it must be set before the card page is
     * shown.
     */
    private int stepAction;
    /**
     * Currency label that setPayUI4Base puts in front of the amount, e.g. "CNY" and "30" give "CNY
     * 30".
     */
    private String payUnit;

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Routing depends on mTradeInfo holding the flag from the launch extras and on llPayRoot
        // being bound, because each helper branch dereferences it. Flag 0 goes to the first
        // provider that EglsSupport reports as active, in the fixed order Google Play, MyCard,
        // OneStore, Gash, Adyen; if none is active nothing is started and the activity stays open.
        // Flags 1, 2 and 3 start their helper whatever the provider flags say, and any other flag
        // closes the screen.
        super.onCreate(savedInstanceState);
        // Without a stored user record no purchase can be attributed, so the screen closes at
        // once.
        if (EglsNative.isHaveUserRecord()) {
            if (null != mTradeInfo) {
                if (mTradeInfo.getFlag() == 0) {
                    if (EglsSupport.getInstance().isGooglePay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().payWithGooglePay(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isMycardPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().payWithMyCard(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isOneStorePay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().payWithOneStore(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isGashPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().payWithGash(this, mTradeInfo);
                    } else if (EglsSupport.getInstance().isAdyenPay()) {
                        llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                        EglsPlatformHelper.getInstance().payWithAdyen(this, mTradeInfo);
                    }
                } else if (mTradeInfo.getFlag() == 1) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithMyCardAlt(this, mTradeInfo);
                } else if (mTradeInfo.getFlag() == 2) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithEcPay(this, mTradeInfo);
                } else if (mTradeInfo.getFlag() == 3) {
                    llPayRoot.setBackgroundColor(Color.TRANSPARENT);
                    EglsPlatformHelper.getInstance().payWithEbPay(this, mTradeInfo);
                } else {
                    closeSelf();
                }
            } else {
                closeSelf();
            }
        } else {
            closeSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTradeInfo.getFlag() == 0 && EglsSupport.getInstance().isGooglePay()) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are logged before any branch so that results which match no route still leave
        // a trace.
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():requestCode = " + requestCode);
        EglsTester.printDebug("EglsPurchaseActivity -> onActivityResult():resultCode = " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are matched in this order: 9999, 1, the OneStore code kept in mTradeInfo,
        // then AdyenHelper.REQUEST_CODE_CHECKOUT. Because getRequestCode only yields 101 to 999, a
        // OneStore code made there can never equal 9999 or 1. Each branch acts only while its
        // provider flag is on; otherwise the result is dropped silently.
        if (requestCode == 9999) {
            if (EglsSupport.getInstance().isMycardPay()) {
                if (resultCode == Activity.RESULT_OK) {
                    MyCardHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    handlePurchaseError("");
                    closeSelf();
                }
            }
        } else if (requestCode == 1) {
            if (EglsSupport.getInstance().isGashPay()) {
                // This branch compares against the literal 1 instead of Activity.RESULT_OK; any
                // other code is reported as an empty-message error and the screen is closed.
                if (resultCode == 1) {
                    GashHelper.getInstance().onActivityResult(this, requestCode, resultCode, data, mTradeInfo);
                } else {
                    handlePurchaseError("");
                    closeSelf();
                }
            }
        } else if (requestCode == mTradeInfo.getOnestoreRequestCode()) {
            if (EglsSupport.getInstance().isOneStorePay()) {
                if (resultCode == Activity.RESULT_OK) {
                    OneStoreHelperV5.getInstance().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    // The raw result code goes into the message, e.g. a canceled screen gives "One
                    // Store Pay Activity Error(0)".
                    handlePurchaseError("One Store Pay Activity Error(" + resultCode + ")");
                    closeSelf();
                }
            }
        } else if (requestCode == AdyenHelper.REQUEST_CODE_CHECKOUT) {
            if (EglsSupport.getInstance().isAdyenPay()) {
                // Every result code, success or not, is passed on, so AdyenHelper alone decides
                // what counts as failure here.
                AdyenHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    // Method
    @Override
    protected void handleResultFromHelper(int type, int requestCode, int resultCode, String data) {
        // Only a type other than 0 and 2 is treated as a payment result; those two types report
        // the generic tip_5 error. The request code, an Action.Request ordinal, picks the
        // provider, and for all branches a non-SUCCESS result code reports the helper's data
        // string as the error text. On success the order payload is read from
        // EglsNative.getTradeResult(), whose format differs by provider: a plain string, JSON, or
        // two values joined by "|".
        if (type != 2 && type != 0) {
            if (requestCode == Action.Request.ALI.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    // The order string is final because the AliPayHelper callback below captures
                    // it.
                    final String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);

                    if (TextUtils.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // onStart is sent to the SDK handler only once the order is known to be
                        // non-empty, so a rejected order produces an error without a preceding
                        // start.
                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                        }
                        AliPayHelper.getInstance().requestPurchase(this, orderInfo, new AliPayHelper.OnAliPayResultCallback() {

                            @Override
                            public void onPayResult(String status) {
                                // Only the status "9000" counts as paid; every other status,
                                // including cancel codes, is reported as an error carrying the
                                // status, e.g. "Ali Pay Result Error(6001)". With no SDK handler
                                // registered the outcome is not reported at all.
                                if (TextUtils.equals(status, "9000")) {
                                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                                    }
                                } else if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                    EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Ali Pay Result Error(" + status + ")", true);
                                }
                            }
                        });
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.ALI_WEB.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    final String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():alipay orderInfo = " + orderInfo);

                    if (TextUtils.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    } else {
                        // For web payment the order string is itself the page address; the browser
                        // activity takes over, so this screen unlocks the buttons and finishes
                        // right after launching it.
                        Intent intent = new Intent(this, AGPBrowserAcitivity.class);
                        intent.putExtra("url", orderInfo);
                        startActivity(intent);

                        unlockButton();
                        closeSelf();
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.WX.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();

                    EglsTester.printDebug("EglsPurchaseActivity -> handleResultFromHelper():wxpay orderInfo = " + orderInfo);

                    // The payload must be a JSON object with non-empty partnerid, prepayid,
                    // noncestr, timestamp and sign, all passed unchanged to WeChatPayHelper. Each
                    // missing field logs its own name and reports tip_45, but the screen stays
                    // open; only a payload that is not valid JSON also closes it.
                    if (!FormatUtil.isEmpty(orderInfo)) {
                        try {
                            JSONObject json = new JSONObject(orderInfo);
                            String partnerId = json.optString("partnerid", "");
                            if (!FormatUtil.isEmpty(partnerId)) {
                                String prepayId = json.optString("prepayid", "");
                                if (!FormatUtil.isEmpty(prepayId)) {
                                    String nonStr = json.optString("noncestr", "");
                                    if (!FormatUtil.isEmpty(nonStr)) {
                                        String timeStamp = json.optString("timestamp", "");
                                        if (!FormatUtil.isEmpty(timeStamp)) {
                                            String sign = json.optString("sign", "");
                                            if (!FormatUtil.isEmpty(sign)) {
                                                if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                                    EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                                                }
                                                // The three callbacks map one to one onto the SDK
                                                // handler's onFinish, onCancel and onError; the
                                                // WeChat error code goes into the message while
                                                // errResult is not forwarded.
                                                WeChatPayHelper.getInstance().requestPurchase(this, partnerId, prepayId, nonStr, timeStamp, sign, new WeChatPayHelper.WeChatPurchaseCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsPurchaseActivity.this, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsPurchaseActivity.this, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errCode, String errResult) {
                                                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                                                            EglsSupport.getInstance().getSDKPurchaseHandler().onError(EglsPurchaseActivity.this, true, "Wechat Pay Result Error(" + errCode + ")", true);
                                                        }
                                                    }
                                                });
                                            } else {
                                                EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay sign is null");
                                                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                            }
                                        } else {
                                            EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay timeStamp is null");
                                            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                        }
                                    } else {
                                        EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay nonceStr is null");
                                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                    }
                                } else {
                                    EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay prepayId is null");
                                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                                }
                            } else {
                                EglsTester.printError("EglsPurchaseActivity -> handleResultFromHelper():wxpay partnerId is null");
                                handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                            closeSelf();
                        }
                    } else {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.GOOGLE.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    // The server order and a fresh random request code are stored on the trade
                    // before validation, so requestGooglePurchase later reads them from mTradeInfo
                    // rather than from parameters.
                    mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
                    mTradeInfo.setGooglePlayRequestCode(getRequestCode());

                    // Three checks must pass before anything is logged or started: a product id,
                    // an order string that FormatUtil.isEGLSOrderId accepts, and a positive
                    // request code. Each failure reports tip_45 and returns without closing the
                    // screen.
                    if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    if (!FormatUtil.isEGLSOrderId(mTradeInfo.getEglsOrderInfo())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    if (mTradeInfo.getGooglePlayRequestCode() <= 0) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    // The checkout event uses the current time in milliseconds as its id, a
                    // quantity of 1 and the currency from Settings. Double.parseDouble throws
                    // NumberFormatException for an amount such as "" or "abc", and this branch
                    // does not catch it.
                    FacebookLogger.getInstance().logInitiatedCheckoutEvent(System.currentTimeMillis() + "",
                            "product", 1, true, Settings.eglsPayCurrency,
                            Double.parseDouble(mTradeInfo.getAmount()));


                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }

                    // initData defaults purchaseType to "inapp", so this test is false unless the
                    // caller asked for "subs". A subscription needs a Google sign-in first; either
                    // sign-in callback then continues with the same purchase, and the sign-in
                    // token values are not used.
                    if (mTradeInfo.getPurchaseType().equals("subs")) {
                        GoogleSignInHelper.getInstance().requestLogin(this, new GoogleSignInHelper.GoogleSignInCallback() {
                            @Override
                            public void onGetIdToken(String idToken, String email, String openId) {
                                EglsTester.printDebug("COTINUE_SUBS");
                                requestGooglePurchase();
                            }

                            @Override
                            public void onGetAuthCode(String authCode, String accessToken, String serverAuthCode) {
                                EglsTester.printDebug("COTINUE_SUBS");
                                requestGooglePurchase();
                            }

                            @Override
                            public void onCancel() {
                                // Sign-in cancel and failure are reported through GooglePlayHelper
                                // with fixed marker strings instead of through
                                // handlePurchaseError.
                                GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_CANCELED", true, false);
                            }

                            @Override
                            public void onError(String msg) {
                                GooglePlayHelper.getInstance().handlePurchaseError(EglsPurchaseActivity.this, null, "SUBS_SIGNIN_FAILED", true, false);
                            }
                        });
                    } else {
                        requestGooglePurchase();
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.MYCARD.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();
                    if (FormatUtil.isEmpty(orderInfo)) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    // Flag 1 means the MyCard order string is a page address: it opens in the
                    // browser with the MYCARD_WEB_PAY step and this screen closes. Other flags go
                    // through MyCardHelper, whose screen result returns to onActivityResult under
                    // request code 9999.
                    if (mTradeInfo.getFlag() == 1) {
                        Intent intent = new Intent(this, AGPBrowserAcitivity.class);
                        intent.putExtra("clientAction", Action.Step.MYCARD_WEB_PAY.ordinal());
                        intent.putExtra("url", orderInfo);
                        startActivity(intent);

                        unlockButton();
                        closeSelf();

                        return;
                    }

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }

                    MyCardHelper.getInstance().requestPurchase(this, orderInfo, mTradeInfo.getAmount(),
                            mTradeInfo.getProductId(), mTradeInfo.isSandBox());
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.ONE_STORE.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    // The random request code is saved before the purchase starts because
                    // onActivityResult identifies the OneStore result by comparing against this
                    // stored value.
                    mTradeInfo.setEglsOrderInfo(EglsNative.getTradeResult());
                    mTradeInfo.setOnestoreRequestCode(getRequestCode());

                    if (FormatUtil.isEmpty(mTradeInfo.getEglsOrderInfo())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    if (FormatUtil.isEmpty(mTradeInfo.getProductId())) {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        return;
                    }

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }

                    OneStoreHelperV5.getInstance().requestPurchase(this,
                            mTradeInfo.getEglsOrderInfo(),
                            mTradeInfo.getProductName(),
                            mTradeInfo.getProductId(),
                            mTradeInfo.getAmount(),
                            mTradeInfo.getOnestoreRequestCode());
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.GASH.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();
                    // The payload must hold at least two "|"-separated parts: "A|B|C" stores "A"
                    // as the order and passes "B" to GashHelper, ignoring "C", while "A" alone
                    // reports tip_45.
                    if (!FormatUtil.isEmpty(orderInfo) && orderInfo.split("\\|").length > 1) {
                        String subOrderInfo = orderInfo.split("\\|")[0];
                        String gashInfo = orderInfo.split("\\|")[1];
                        mTradeInfo.setEglsOrderInfo(subOrderInfo);

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                        }

                        GashHelper.getInstance().requestPurchase(this, mTradeInfo, gashInfo);
                    } else {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.ADYEN.ordinal()) {
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = EglsNative.getTradeResult();
                    // Same "|" layout as the Gash branch: the first part becomes the order id and
                    // the second is a URL-encoded payment session.
                    String[] orders = orderInfo.split("\\|");
                    if (orders.length > 1) {
                        String subOrderInfo = orders[0];
                        String paymentSession = orders[1];
                        mTradeInfo.setEglsOrderInfo(subOrderInfo);

                        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                        }

                        try {
                            // URLDecoder turns "+" into a space and %XX escapes back into UTF-8
                            // characters, e.g. "a%3Db+c" becomes "a=b c", before the session goes
                            // to AdyenHelper.
                            String paymentSessionDecoded = URLDecoder.decode(paymentSession, "UTF-8");
                            AdyenHelper.getInstance().handlePaymentSessionResponse(this, paymentSessionDecoded);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                        }
                    } else {
                        handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    }
                } else {
                    handlePurchaseError(data);
                }
            } else if (requestCode == Action.Request.EC.ordinal() || requestCode == Action.Request.EB.ordinal()) {
                // EC and EB share this branch and differ only in which order field is stored and
                // which browser step is sent.
                if (resultCode != Action.Response.SUCCESS.ordinal()) {
                    handlePurchaseError(data);
                    return;
                }
                String orderInfo = EglsNative.getTradeResult();
                if (FormatUtil.isEmpty(orderInfo)) {
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    return;
                }

                try {
                    // The payload nests a second JSON object serialized as the string "order" next
                    // to a "callbackURL" string. For
                    // {"order":"{\"MerchantTradeNo\":\"T1\"}","callbackURL":"cb"} the EC path
                    // stores "T1"; a missing field stores "" without an error.
                    JSONObject json = new JSONObject(orderInfo);

                    String order = json.optString("order", "");
                    EglsTester.printDebug("order = " + order);
                    String callbackURL = json.optString("callbackURL", "");
                    EglsTester.printDebug("callbackURL = " + callbackURL);

                    JSONObject jsonObj = new JSONObject(order);
                    if (requestCode == Action.Request.EC.ordinal()) {
                        String merchantTradeNo = jsonObj.optString("MerchantTradeNo", "");
                        mTradeInfo.setEglsOrderInfo(merchantTradeNo);
                    } else {
                        String orderId = jsonObj.optString("OrderId", "");
                        mTradeInfo.setEglsOrderInfo(orderId);
                    }

                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onStart();
                    }

                    Intent intent = new Intent(this, AGPBrowserAcitivity.class);
                    if (requestCode == Action.Request.EC.ordinal()) {
                        intent.putExtra("clientAction", Action.Step.EC_WEB_PAY.ordinal());
                    } else {
                        intent.putExtra("clientAction", Action.Step.EB_WEB_PAY.ordinal());
                    }
                    // Builds callbackURL?key=value&... from every field of the inner order. Values
                    // are URL-encoded but keys are not, and the order follows JSONObject's key
                    // iteration. Example: fields a="1 2" and b="x" give "cb?a=1+2&b=x" once the
                    // last character is dropped; with no fields that same deletion removes the "?"
                    // and leaves just "cb".
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append(callbackURL);
                    urlBuilder.append("?");
                    Iterator<String> it = jsonObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObj.get(key).toString();
                        urlBuilder.append(key);
                        urlBuilder.append("=");
                        urlBuilder.append(URLEncoder.encode(value, "UTF-8"));
                        urlBuilder.append("&");
                    }
                    urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                    intent.putExtra("url", urlBuilder.toString());
                    startActivity(intent);

                    unlockButton();
                    closeSelf();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    // After a parse or encoding failure only EC closes the screen; an EB failure
                    // reports the error and leaves the screen open.
                    if (requestCode == Action.Request.EC.ordinal()) {
                        closeSelf();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    handlePurchaseError(getString(R.string.egls_agp_sys_tip_45));
                    if (requestCode == Action.Request.EC.ordinal()) {
                        closeSelf();
                    }
                }
            } else if (requestCode == Action.Request.CARD.ordinal()) {
                // Carrier card results are shown in a dialog that cannot be dismissed by
                // canceling, with the helper's data as the message. On success its button also
                // closes the screen; on failure it only dismisses, so the user stays on the card
                // page and can correct the number or password.
                if (resultCode == Action.Response.SUCCESS.ordinal()) {
                    hideProgress();

                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String first = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                    EglsDialog.Builder builder = new EglsDialog.Builder(EglsPurchaseActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(data);
                    builder.setCancelable(false);
                    builder.setPositiveButton(first, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeSelf();
                        }
                    });
                    builder.create().show();
                } else {
                    hideProgress();

                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String first = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);

                    EglsDialog.Builder builder = new EglsDialog.Builder(EglsPurchaseActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(data);
                    builder.setCancelable(false);
                    builder.setPositiveButton(first, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        } else {
            // A result whose type is 0 or 2 is not handled as a payment and is reported with
            // tip_5.
            handlePurchaseError(getString(R.string.egls_agp_sys_tip_5));
        }
    }

    @Override
    protected void onPressCross(boolean isWithEsc) {
        // The close button steps back one page: from the card page to the picker, and from the
        // picker out of the activity.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            pageAction = Action.UI.PAY_BASE.ordinal();

            changeUI(ibPayClose);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }

    @Override
    protected void changeUI(View targetView) {
        // Hides one page's views before showing the other's, because both pages share tvPayMessage
        // and tvPayAmount and the later call leaves them with its own visibility.
        if (pageAction == Action.UI.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.UI.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) is consumed, so the back key never closes the
        // purchase screen; the close button is the way out. Auto-repeated presses go to the
        // default handling.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Init
    @Override
    protected void initViews() {
        // Binds every view the other methods dereference and registers this activity as listener
        // for the close, wallet, carrier and submit buttons, so it must run before changeUI,
        // setPayUI4Base or onCreate's routing touch them.
        setContentView(R.layout.egls_agp_pay_layout);

        llPayRoot = findViewById(R.id.ll_pay_root);

        clPayFrame = findViewById(R.id.cl_pay_frame);
        ibPayClose = findViewById(R.id.ib_pay_close);
        ibPayClose.setOnClickListener(this);
        tvPayTitle = findViewById(R.id.tv_pay_title);

        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);

        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);

        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    @Override
    protected void initData() {
        // Missing extras fall back to defaults: amount and product strings to "", flag 0, server
        // and role ids to "0", levels 0 and purchaseType "inapp".
        Bundle bundle = getIntent().getExtras();
        mTradeInfo = new TradeInfo();
        mTradeInfo.setAmount(bundle.getString("amount", ""));
        mTradeInfo.setProductId(bundle.getString("productId", ""));
        mTradeInfo.setProductName(bundle.getString("productName", ""));
        mTradeInfo.setCpOrderInfo(bundle.getString("cpOrderInfo", ""));
        mTradeInfo.setSandBox(bundle.getBoolean("isSandboxMode", false));
        mTradeInfo.setOtherParam(bundle.getString("otherParam", ""));
        mTradeInfo.setFlag(bundle.getInt("flag", 0));
        mTradeInfo.setServerId(bundle.getString("serverId", "0"));
        mTradeInfo.setRoleId(bundle.getString("roleId", "0"));
        mTradeInfo.setRoleLevel(bundle.getInt("roleLevel", 0));
        mTradeInfo.setVipLevel(bundle.getInt("vipLevel", 0));
        mTradeInfo.setPurchaseType(bundle.getString("purchaseType", "inapp"));

        // The trade is shared with EglsPayment and its server, role and level values are written
        // to EglsNative, with the numeric levels turned into strings, e.g. role level 5 becomes
        // "5".
        EglsPayment.getInstance().setTradeInfo(mTradeInfo);
        EglsNative.setUserSubgame(mTradeInfo.getServerId());
        EglsNative.setUserRoleId(mTradeInfo.getRoleId());
        EglsNative.setUserLevel(mTradeInfo.getRoleLevel() + "");
        EglsNative.setUserVipLevel(mTradeInfo.getVipLevel() + "");

        // An absent or null unit is empty, so the amount label never shows "null".
        payUnit = bundle.getString("payUnit", "");

        // Every launch starts on the picker page, so the first onPressCross closes the activity
        // unless a carrier button was used.
        pageAction = Action.UI.PAY_BASE.ordinal();
    }

    // UI Event
    @Override
    public void onClick(View v) {
        if (v.equals(ibPayClose)) {
            onPressCross(false);
        } else if (v.equals(ibPayAlipay)) {
            showProgress();
            EglsPlatformHelper.getInstance().payWithAliPay(this, mTradeInfo);
        } else if (v.equals(ibPayWeChat)) {
            showProgress();
            EglsPlatformHelper.getInstance().payWithWeChatPay(this, mTradeInfo);
        } else if (v.equals(btnPaySubmit)) {
            // The number is checked before the password, so when both are blank only the tip_46
            // error is reported. Both values go to payWithCarrier together with the carrier in
            // stepAction, and the result comes back as Request.CARD.
            String number = etPayNumber.getText().toString();
            String password = etPayPassword.getText().toString();
            if (FormatUtil.isEmpty(number)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_46));
                return;
            }
            if (FormatUtil.isEmpty(password)) {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_47));
                return;
            }
            EglsPlatformHelper.getInstance().payWithCarrier(this, stepAction,
                    mTradeInfo.getAmount(), mTradeInfo.getProductId(), mTradeInfo.getCpOrderInfo(), number, password);
        } else if (v.equals(ibPayMobile)) {
            // A carrier opens the card page only when the amount is one of its values; e.g. amount
            // "10" matches AGPMobileCard and AGPJCard but not Unicom or Telecom, which report
            // tip_44 instead.
            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.MOBILE_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayUnicom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.UNICOM_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayTelecom)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.TELECOM_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (v.equals(ibPayJcard)) {
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                pageAction = Action.UI.PAY_CARD.ordinal();
                stepAction = Action.Step.J_CARD_PAY.ordinal();

                changeUI(ibPayMobile);
            } else {
                handlePurchaseError(getString(R.string.egls_agp_sys_tip_44));
            }
        }
    }

    /**
     * Hides progress and tells the SDK purchase handler, when one is registered, that the purchase
     * finished.
     */
    private void handlePurchaseFinished() {
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
        }
    }

    /**
     * Hides progress and tells the SDK purchase handler, when one is registered, that the purchase
     * was canceled.
     */
    private void handlePurchaseCancel() {
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
        }
    }

    /**
     * Hides progress and forwards the message to the SDK handler's onError. It does not finish the
     * activity, so a branch that must leave calls closeSelf afterwards.
     */
    private void handlePurchaseError(final String message) {
        hideProgress();
        if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, message, true);
        }
    }

    /**
     * Hides progress before finishing so no progress indicator is left for a screen that is
     * closing.
     */
    private void closeSelf() {
        hideProgress();
        finish();
    }

    /**
     * Toggles the card-entry views together; the title is set from stepAction, and a stepAction
     * matching none of the four carriers leaves the previous title in place.
     */
    private void setPayUI4Card(final int visibility) {
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);

        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);

        if (stepAction == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepAction == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepAction == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepAction == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    /**
     * When EglsSupport.isEglsPay() is false the whole payment frame is hidden and no other view is
     * touched.
     */
    private void setPayUI4Base(final int visibility) {
        if (EglsSupport.getInstance().isEglsPay()) {
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));

            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            // The label is rewritten on each call, so it always shows the current unit and amount,
            // e.g. "CNY 6".
            tvPayAmount.setText(payUnit + " " + mTradeInfo.getAmount());
            tvPayAmount.setVisibility(visibility);
            // Each wallet button follows the requested visibility only when ClientConfig enables
            // it; a disabled wallet stays hidden even when the page is shown.
            if (ClientConfig.isEnableAliPay) {
                ibPayAlipay.setVisibility(visibility);
            } else {
                ibPayAlipay.setVisibility(View.GONE);
            }
            if (ClientConfig.isEnableWeChatPay) {
                ibPayWeChat.setVisibility(visibility);
            } else {
                ibPayWeChat.setVisibility(View.GONE);
            }

            // The four carrier buttons are hidden whatever visibility was requested; they only get
            // one of two drawables depending on whether the amount matches that carrier's values.
            ibPayMobile.setVisibility(View.GONE);
            ibPayUnicom.setVisibility(View.GONE);
            ibPayTelecom.setVisibility(View.GONE);
            ibPayJcard.setVisibility(View.GONE);

            if (isHaveProduct(mTradeInfo.getAmount(), AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }

            if (isHaveProduct(mTradeInfo.getAmount(), AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }
            if (isHaveProduct(mTradeInfo.getAmount(), AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            clPayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the amount as a float and compares it with each int, which is widened to float, so
     * "30", "30.0" and "30.00" all match 30. An empty array gives false, and an amount such as ""
     * or "abc" makes Float.parseFloat throw NumberFormatException.
     */
    private boolean isHaveProduct(String amount, int[] cards) {
        boolean result = false;
        for (int tmp : cards) {
            if (tmp == Float.parseFloat(amount)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Math.random() * 999 lies in [0, 999), so the cast plus one gives 1 to 999, and the loop
     * redraws until the value exceeds 100. E.g. 0.05 gives 49 + 1 = 50 and is redrawn, while 0.5
     * gives 499 + 1 = 500 and is returned, so results always lie in 101 to 999.
     */
    private int getRequestCode() {
        int result = -1;
        while (result <= 100) {
            result = (int) (Math.random() * 999) + 1;
        }
        return result;
    }

    /**
     * Blocks the four carrier buttons; lockButton and unlockButton both act only while
     * EglsSupport.isEglsPay() is true, matching setPayUI4Base, which only sets up these buttons in
     * that case.
     */
    private void lockButton() {
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    /**
     * Re-enables the carrier buttons; called before finishing when payment moves on to the browser
     * activity.
     */
    private void unlockButton() {
        if (EglsSupport.getInstance().isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    /**
     * Purchase in two steps: GooglePlayHelper first receives the type, product, order, request
     * code and amount from mTradeInfo, and the billing flow is launched only from its onResponse
     * callback, so those fields must already be set by the Google branch of
     * handleResultFromHelper.
     */
    private void requestGooglePurchase() {
        if (null != mTradeInfo) {
            GooglePlayHelper.getInstance().requestPurchase(EglsPurchaseActivity.this,
                    mTradeInfo.getPurchaseType(), mTradeInfo.getProductId(),
                    mTradeInfo.getEglsOrderInfo(), mTradeInfo.getGooglePlayRequestCode(), mTradeInfo.getAmount(), new GooglePlayHelper.OnQuerySkuDetailCallback() {

                @Override
                public void onResponse() {
                    GooglePlayHelper.getInstance().launchBillingFlow(EglsPurchaseActivity.this);
                }
            });
        }
    }
}
