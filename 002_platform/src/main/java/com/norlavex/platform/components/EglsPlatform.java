/*
 * Exposes the SDK's static entry points for a game: application and activity lifecycle, sign-in
 * and account binding, purchases, social sharing, calls into a web view's JavaScript, an exit
 * prompt, the float menu and configuration switches. Nearly every method forwards to the
 * EglsPlatformHelper singleton or to a per-service helper singleton, and none of these classes
 * declares a field of its own. Shared flags such as isCanOperate, isWebMode and the sign-in
 * switches are inherited ClientConfig statics, which Config writes and Account and Web read. Share
 * results and exit choices reach the game through the SDKActionHandler held by EglsSupport, and
 * only when one is present. The deprecated top-level methods delegate to the nested classes or
 * straight to the helper.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.mycard.MyCardHelper;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.others.EglsOperationActivity;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

/**
 * Extends ClientConfig so the static nested classes can read and write its static flags, such as
 * isCanOperate, isWebMode and the sign-in and pay switches, by simple name. Every member declared
 * here is static.
 */
public class EglsPlatform extends ClientConfig {

    public static void initApplication(Application application) {

        // Registers the SDK with the ordinal of Constants.SdkType.EGLS, so reordering that enum
        // changes the number sent. The call also passes a fixed SDK version string and the host
        // app's version name, which is read from the Application.
        EglsPlatformHelper.getInstance().initSdk(application, Constants.SdkType.EGLS.ordinal(),
                "4.8.931", AppUtil.getVersionName(application));
    }

    /**
     * Stores the handler on the helper. The share callbacks and the exit dialog below later ask
     * EglsSupport whether a handler exists before they call onHandleShare or onHandleExit.
     */
    public static void setSDKActionHandler(final SDKActionHandler sdkActionHandler) {

        EglsPlatformHelper.getInstance().setSdkActionHandler(sdkActionHandler);
    }

    /**
     * onCreate, onResume, onPause and onDestroy each forward only the activity's lifecycle event
     * to the matching onGame method of the helper. Any SDK reaction to the lifecycle therefore
     * happens inside the helper.
     */
    public static void onCreate(Activity activity) {

        EglsPlatformHelper.getInstance().onGameCreate(activity);
    }


    public static void onResume(Activity activity) {

        EglsPlatformHelper.getInstance().onGameResume(activity);
    }


    public static void onPause(Activity activity) {

        EglsPlatformHelper.getInstance().onGamePause(activity);
    }


    public static void onDestroy(Activity activity) {

        EglsPlatformHelper.getInstance().onGameDestroy(activity);
    }


    /**
     * This is separate from onDestroy: it calls the helper's release rather than onGameDestroy,
     * and a caller that wants both must make both calls.
     */
    public static void release(Activity activity) {

        EglsPlatformHelper.getInstance().release(activity);
    }


    /**
     * The deprecated top-level methods only delegate, mostly to Account, Payment, Social or Config
     * with the same arguments. Their behaviour, including any isCanOperate gate, is that of the
     * method they call.
     */
    @Deprecated
    public static void mobileLoginLightly(Activity activity, String account, String password) {

        Account.mobileLoginLightly(activity, account, password);
    }

    @Deprecated
    public static void mailLoginLightly(Activity activity, String mail, String password) {

        Account.mailLoginLightly(activity, mail, password);
    }

    @Deprecated
    public static void channelLoginLightly(Activity activity, String channelId) {

        Account.channelLoginLightly(activity, channelId);
    }

    @Deprecated
    public static void mobileRegisterVerifyLightly(String mobile, OnSimpleActionCallback callback) {

        Account.mobileRegisterVerifyLightly(mobile, callback);
    }

    @Deprecated
    public static void mobileRegisterRequestLightly(String mobile, String password, String code) {

        Account.mobileRegisterRequestLightly(mobile, password, code);
    }

    @Deprecated
    public static void mailRegisterVerifyLightly(String mail, OnSimpleActionCallback callback) {

        Account.mailRegisterVerifyLightly(mail, callback);
    }

    @Deprecated
    public static void mailRegisterRequestLightly(String mail, String password, String code) {

        Account.mailRegisterRequestLightly(mail, password, code);
    }

    @Deprecated
    public static void channelLogoutLightly(String channelId) {

        Account.channelLogoutLightly(channelId);
    }

    /**
     * Calls the helper directly instead of Account.mobileBindVerifyLightly. Both paths reach
     * requestMobileBindCode with the same arguments, and neither checks isCanOperate.
     */
    @Deprecated
    public static void mobileBindVerifyLightly(String mobile, OnSimpleActionCallback callback) {

        EglsPlatformHelper.getInstance().requestMobileBindCode(mobile, callback);
    }

    @Deprecated
    public static void mobileBindRequestLightly(String mobile, String password, String code) {

        Account.mobileBindRequestLightly(mobile, password, code);
    }

    @Deprecated
    public static void mailBindVerifyLightly(String mail, OnSimpleActionCallback callback) {

        Account.mailBindVerifyLightly(mail, callback);
    }

    @Deprecated
    public static void mailBindRequestLightLy(String mail, String password, String code) {

        Account.mailBindRequestLightLy(mail, password, code);
    }

    @Deprecated
    public static void channelBindLightly(Activity activity, String channelId) {

        Account.channelBindLightly(activity, channelId);
    }

    @Deprecated
    public static void pwdModifyLightly(String newPassword, OnSimpleActionCallback callback) {

        Account.pwdModifyLightly(newPassword, callback);
    }

    @Deprecated
    public static void pwdResetCaptchaLightly(String account, OnSimpleActionCallback callback) {

        Account.pwdResetCaptchaLightly(account, callback);
    }

    @Deprecated
    public static void pwdResetRequestLightly(String account, String code,
                                              OnSimpleActionCallback callback) {

        Account.pwdResetRequestLightly(account, code, callback);
    }

    @Deprecated
    public static void onAccountEnter(Activity activity) {

        Account.onAccountEnter(activity);
    }

    /**
     * Forwards to the six-argument Payment overload, which ends in the same openPurchaseActivity
     * call as the five-argument form.
     */
    @Deprecated
    public static void channelPurchaseLightly(Activity activity, String productId,
                                              String productName, String price,
                                              String currency, int quantity) {

        Payment.channelPurchaseLightly(activity, productId, productName, price, currency, quantity);
    }

    @Deprecated
    public static void channelSubscribeLightly(Activity activity, String productId,
                                               String productName, String price,
                                               String currency) {

        Payment.channelSubscribeLightly(activity, productId, productName, price, currency);
    }

    @Deprecated
    public static void channelShare(Activity activity, int type, String title, String content,
                                    String imageUrl, String linkUrl, boolean toTimeline) {

        Social.channelShare(activity, type, title, content, imageUrl, linkUrl, toTimeline);
    }

    @Deprecated
    public static void setUseServerType(int serverType) {

        Config.setUseServerType(serverType);
    }

    @Deprecated
    public static void setUsePurchaseSandbox(boolean isUse) {

        Config.setUsePurchaseSandbox(isUse);
    }

    /**
     * Makes the same helper call as Support.accountQuery.
     */
    @Deprecated
    public static void accountQuery(OnSimpleActionCallback callback) {

        EglsPlatformHelper.getInstance().queryAccount(callback);
    }

    /**
     * Returns the same singleton as Support.getFacebookHelper.
     */
    @Deprecated
    public static FacebookHelper getFacebookHelper() {

        return FacebookHelper.getInstance();
    }

    @Deprecated
    public static LINEHelper getLINEHelper() {

        return LINEHelper.getInstance();
    }


    /**
     * Most calls that start a login, registration, logout or password request first check the
     * inherited isCanOperate flag and start mOperationCDT. When the flag is false they silently do
     * nothing and never call any callback passed in. Binding, switching and the user center
     * instead require a saved account. The mail and mobile bind methods have no check at all.
     */
    public static class Account {

        /**
         * When isCanOperate is false the call is dropped. Otherwise the timer is started and the
         * login mode is stored before the sign-in activity is launched, so the mode is already set
         * when that activity is created.
         */
        public static void eglsLogin(Activity activity, int loginMode) {

            if (isCanOperate) {

                Intent intent = new Intent(activity, EglsSignInActivity.class);
                mOperationCDT.start();
                setLoginMode(loginMode);
                activity.startActivity(intent);
            }
        }


        /**
         * Only disables the overlay through the helper. No sign-out request or third-party logout
         * is made here, unlike channelLogoutLightly.
         */
        public static void eglsLogout() {

            EglsPlatformHelper.getInstance().setOverlayDisabled(true);
        }


        /**
         * Without a saved account this does nothing and has no isCanOperate check. Otherwise it
         * disables the overlay, as eglsLogout does, before it opens the sign-in screen.
         */
        public static void eglsSwitch(Activity activity) {

            if (null != EglsPlatformHelper.getInstance().getSavedAccount()) {

                EglsPlatformHelper.getInstance().setOverlayDisabled(true);
                activity.startActivity(new Intent(activity, EglsSignInActivity.class));
            }
        }


        /**
         * The bind mode is stored before startChannelBind is called. Nothing happens when there is
         * no saved account, and isCanOperate is not consulted.
         */
        public static void eglsBind(Activity activity, int bindMode) {

            if (null != EglsPlatformHelper.getInstance().getSavedAccount()) {

                setBindMode(bindMode);
                EglsPlatformHelper.getInstance().startChannelBind(activity);
            }
        }


        public static void eglsUserCenter(Activity activity) {

            // Without a saved account this does nothing. When binding is required, the bind flow
            // opens instead of the user center.
            if (null == EglsPlatformHelper.getInstance().getSavedAccount()) {

                return;
            }

            if (EglsPlatformHelper.getInstance().getSavedAccount().isStatusZero()) {

                EglsPlatformHelper.getInstance().startChannelBind(activity);

            } else {

                activity.startActivity(new Intent(activity, EglsUserCenterActivity.class));
            }
        }


        /**
         * Logs in with an account and password and no sign-in screen. It is gated by isCanOperate,
         * hides the float menu only when EglsNative reports a user record, and then calls
         * loginWithAccount with true as the last argument. mailLoginLightly below makes the
         * identical helper call, so the two differ only in name.
         */
        public static void mobileLoginLightly(Activity activity, String account, String password) {

            if (isCanOperate) {

                mOperationCDT.start();

                if (EglsNative.isHaveUserRecord()) {

                    FloatMenuManager.getInstance().hide(activity);
                }

                EglsPlatformHelper.getInstance().loginWithAccount(activity, account, password, true);
            }
        }

        public static void mailLoginLightly(Activity activity, String mail, String password) {

            if (isCanOperate) {

                mOperationCDT.start();

                if (EglsNative.isHaveUserRecord()) {

                    FloatMenuManager.getInstance().hide(activity);
                }

                EglsPlatformHelper.getInstance().loginWithAccount(activity, mail, password, true);
            }
        }

        /**
         * Maps a channel id string to a helper login: "0" is guest, "2" Google, "3" Facebook, "4"
         * WeChat, "5" QQ and "6" Crunchyroll. Each login gets true as its last argument, as in the
         * account login above.
         */
        public static void channelLoginLightly(Activity activity, String channelId) {

            if (isCanOperate) {

                mOperationCDT.start();

                if (EglsNative.isHaveUserRecord()) {

                    FloatMenuManager.getInstance().hide(activity);
                }

                // A null id becomes "" so that equals can be called on it. "" and any unlisted id,
                // for example "1" or "7", fall through to loginLastAccount.
                if (null == channelId) {

                    channelId = "";
                }

                if (channelId.equals("0")) {

                    EglsPlatformHelper.getInstance().loginGuest(activity, true);

                } else if (channelId.equals("4")) {

                    EglsPlatformHelper.getInstance().loginWithWeChat(activity, true);

                } else if (channelId.equals("5")) {

                    EglsPlatformHelper.getInstance().loginWithQQ(activity, true);

                } else if (channelId.equals("2")) {

                    EglsPlatformHelper.getInstance().loginWithGoogle(activity, true);

                } else if (channelId.equals("3")) {

                    EglsPlatformHelper.getInstance().loginWithFacebook(activity, true);

                } else if (channelId.equals("6")) {

                    EglsPlatformHelper.getInstance().loginWithCrunchyroll(activity, true);

                } else {

                    EglsPlatformHelper.getInstance().loginLastAccount(activity, true);
                }
            }
        }

        /**
         * The callback is handed to the helper only inside the gate. When isCanOperate is false,
         * no code is requested and the callback is never invoked.
         */
        public static void mobileRegisterVerifyLightly(String mobile, OnSimpleActionCallback callback) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().requestMobileRegisterCode(mobile, callback);
            }
        }

        /**
         * The helper call takes the code before the password, the reverse of this method's
         * parameter order. mailRegisterRequestLightly does the same.
         */
        public static void mobileRegisterRequestLightly(String mobile, String password, String code) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().registerWithMobile(mobile, code, password);
            }
        }

        public static void mailRegisterVerifyLightly(String mail, OnSimpleActionCallback callback) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().requestMailRegisterCode(mail, callback);
            }
        }

        public static void mailRegisterRequestLightly(String mail, String password, String code) {
            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().registerWithMail(mail, code, password);
            }
        }

        /**
         * Null becomes "" before the id is stored with setThirdPartyNeedLogout. Unlike login, the
         * id is not checked against known channels, so any string is passed on.
         */
        public static void channelLogoutLightly(String channelId) {

            if (isCanOperate) {

                mOperationCDT.start();

                if (null == channelId) {

                    channelId = "";
                }

                EglsPlatformHelper.getInstance().setThirdPartyNeedLogout(channelId);
            }
        }

        /**
         * These four bind methods have no isCanOperate check and no timer, and they do not require
         * a saved account. The two request methods again pass the code before the password.
         */
        public static void mobileBindVerifyLightly(String mobile, OnSimpleActionCallback callback) {

            EglsPlatformHelper.getInstance().requestMobileBindCode(mobile, callback);
        }

        public static void mobileBindRequestLightly(String mobile, String password, String code) {

            EglsPlatformHelper.getInstance().bindMobile(mobile, code, password);
        }

        public static void mailBindVerifyLightly(String mail, OnSimpleActionCallback callback) {

            EglsPlatformHelper.getInstance().requestMailBindCode(mail, callback);
        }

        public static void mailBindRequestLightLy(String mail, String password, String code) {

            EglsPlatformHelper.getInstance().bindMail(mail, code, password);
        }

        /**
         * Requires a saved account but not isCanOperate. Ids map as in channelLoginLightly except
         * that there is no guest case: "0", "" (from null) and any unlisted id do nothing.
         */
        public static void channelBindLightly(Activity activity, String channelId) {

            if (null != EglsPlatformHelper.getInstance().getSavedAccount()) {

                if (null == channelId) {

                    channelId = "";
                }

                if (channelId.equals("4")) {

                    EglsPlatformHelper.getInstance().bindWeChat(activity);

                } else if (channelId.equals("5")) {

                    EglsPlatformHelper.getInstance().bindQQ(activity);

                } else if (channelId.equals("2")) {

                    EglsPlatformHelper.getInstance().bindGoogle(activity);

                } else if (channelId.equals("3")) {

                    EglsPlatformHelper.getInstance().bindFacebook(activity);

                } else if (channelId.equals("6")) {

                    EglsPlatformHelper.getInstance().bindCrunchyroll(activity);
                }
            }
        }

        /**
         * Passes null as the old password, so only the new password reaches changePassword.
         */
        public static void pwdModifyLightly(String newPassword, OnSimpleActionCallback callback) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().changePassword(null, newPassword, callback);
            }
        }

        /**
         * Both password-reset steps are gated like the login calls, so the callback is dropped
         * with the request when isCanOperate is false.
         */
        public static void pwdResetCaptchaLightly(String account, OnSimpleActionCallback callback) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().requestPasswordResetCaptcha(account, callback);
            }
        }

        public static void pwdResetRequestLightly(String account, String code,
                                                  OnSimpleActionCallback callback) {

            if (isCanOperate) {

                mOperationCDT.start();
                EglsPlatformHelper.getInstance().resetPassword(account, code, callback);
            }
        }

        public static void onAccountEnter(Activity activity) {

            // Every step runs inside one try block. An exception from any step is printed and
            // skips the steps after it, sendSdkActivity included; for example, a null saved
            // account fails at isStatusTwo.
            try {

                // For a CN publishment this whole block is skipped, and only sendSdkActivity("")
                // runs.
                if (!EglsSupport.getInstance().isCNPublishment()) {

                    MyCardHelper.getInstance().checkUnFinishedPurchase(activity);

                    // The Naver cafe opens at most once each time the inherited flag is set true,
                    // because the flag is cleared right after the request.
                    if (isEnableOpenNaverCafeOnEnterGame) {

                        NaverHelper.getInstance().requestNaverCafe(activity, 0, EglsNative.getUserId(), false, false);
                        isEnableOpenNaverCafeOnEnterGame = false;
                    }

                    // Status two signs in to Google Games achievements and any other status signs
                    // out. Each entry therefore brings that state in line with the saved account.
                    if (EglsPlatformHelper.getInstance().getSavedAccount().isStatusTwo()) {

                        GoogleGamesHelper.getInstance().signInAchievement();

                    } else {

                        GoogleGamesHelper.getInstance().signOutAchievement();
                    }
                }

                EglsPlatformHelper.getInstance().sendSdkActivity("");

            } catch (Exception exception) {

                exception.printStackTrace();
            }
        }
    }


    /**
     * Purchase entry points. "inapp" and "subs" are the Google Play Billing product types.
     * Price, product id and name go to the helper in its declared order, currency in the CP order
     * slot; the trade has no quantity, and flag 0 lets the purchase screen pick the pay channel.
     */
    public static class Payment {

        /**
         * The deprecated five-argument form and the six-argument form below make the identical
         * helper call.
         */
        @Deprecated
        public static void eglsPurchase(Activity activity, String productId, String productName,
                                        String price, String currency) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "inapp", 0);
        }

        public static void eglsPurchase(Activity activity, String productId, String productName,
                                        String price, String currency, int quantity) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "inapp", 0);
        }

        /**
         * Only the "subs" type string differs from a purchase.
         */
        public static void eglsSubscribe(Activity activity, String productId, String productName,
                                         String price, String currency) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "subs", 0);
        }

        @Deprecated
        public static void channelPurchaseLightly(Activity activity, String productId,
                                                  String productName, String price,
                                                  String currency) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "inapp", 0);
        }

        /**
         * Makes the same helper call as the six-argument eglsPurchase.
         */
        public static void channelPurchaseLightly(Activity activity, String productId,
                                                  String productName, String price,
                                                  String currency, int quantity) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "inapp", 0);
        }

        public static void channelSubscribeLightly(Activity activity, String productId,
                                                   String productName, String price,
                                                   String currency) {

            EglsPlatformHelper.getInstance().openPurchaseActivity(activity, price, productId,
                    productName, currency, "subs", 0);
        }
    }


    /**
     * Sharing picks a service by type and builds a callback that reports to the SDKActionHandler.
     * The operation screens store callbacks on the helper and open EglsOperationActivity with an
     * "activityType" extra.
     */
    public static class Social {

        /**
         * type 1 is WeChat, 2 WeiBo, 3 Tencent, 4 Facebook, 5 LINE and 6 Naver, and any other type
         * does nothing. In each case a non-empty linkUrl makes a link share; otherwise a non-empty
         * imageUrl makes an image share, otherwise non-empty content a text share. With all three
         * empty the method returns without calling the service or the handler. Example: type 2
         * with linkUrl "", imageUrl "a.png" and content "hi" calls WeiBo shareImage with title,
         * content and "a.png".
         */
        public static void channelShare(Activity activity, int type, String title, String content,
                                        String imageUrl, String linkUrl, boolean toTimeline) {

            switch (type) {

                case 1:

                    // Each share callback reports onHandleShare(result, type, message): result is
                    // 0 for success, 1 for cancel and 2 for error, and the second argument repeats
                    // the share type. Nothing is reported when no handler is set. WeChat passes
                    // its errString as the message but not errCode.
                    WeChatSocialHelper.WeChatShareCallback weChatShareCallback = new WeChatSocialHelper.WeChatShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 1, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 1, "");
                            }
                        }


                        @Override
                        public void onError(int errCode, String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 1, errString);
                            }
                        }
                    };

                    // toTimeline reaches only the WeChat calls. The WeChat text and image shares
                    // here do not pass the title.
                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                WeChatSocialHelper.getInstance().shareText(activity, content, toTimeline, weChatShareCallback);
                            }

                        } else {

                            WeChatSocialHelper.getInstance().shareImage(activity, imageUrl, toTimeline, weChatShareCallback);
                        }

                    } else {

                        WeChatSocialHelper.getInstance().shareLink(activity, title, content, imageUrl, linkUrl, toTimeline, weChatShareCallback);
                    }

                    break;

                case 2:

                    // Like WeChat, WeiBo passes errString on error. Its text and image shares
                    // carry the title and content as well.
                    WeiBoHelper.WeiBoShareCallback weiBoShareCallback = new WeiBoHelper.WeiBoShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 2, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 2, "");
                            }
                        }


                        @Override
                        public void onError(int errCode, String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 2, errString);
                            }
                        }
                    };

                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                WeiBoHelper.getInstance().shareText(activity, title, content, weiBoShareCallback);
                            }

                        } else {

                            WeiBoHelper.getInstance().shareImage(activity, title, content, imageUrl, weiBoShareCallback);
                        }

                    } else {

                        WeiBoHelper.getInstance().shareLink(activity, title, content, imageUrl, linkUrl, weiBoShareCallback);
                    }

                    break;

                case 3:

                    // Tencent's error report passes "" instead of the error text. Its image share
                    // carries only imageUrl, and its link share omits the image.
                    TencentHelper.TencentShareCallback tencentShareCallback = new TencentHelper.TencentShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 3, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 3, "");
                            }
                        }


                        @Override
                        public void onError(int errCode, String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 3, "");
                            }
                        }
                    };

                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                TencentHelper.getInstance().shareText(activity, title, content, tencentShareCallback);
                            }

                        } else {

                            TencentHelper.getInstance().shareImage(activity, imageUrl, tencentShareCallback);
                        }

                    } else {

                        TencentHelper.getInstance().shareLink(activity, title, content, linkUrl, tencentShareCallback);
                    }

                    break;

                case 4:

                    // Facebook's error callback receives only a message, and "" is forwarded in
                    // its place.
                    FacebookHelper.FacebookShareCallback facebookShareCallback = new FacebookHelper.FacebookShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 4, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 4, "");
                            }
                        }


                        @Override
                        public void onError(String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 4, "");
                            }
                        }
                    };

                    // Facebook has no text share: with only content set, the method returns just
                    // as when everything is empty. Image and link shares pass only imageUrl or
                    // linkUrl.
                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                return;
                            }

                        } else {

                            FacebookHelper.getInstance().shareImage(activity, imageUrl, facebookShareCallback);
                        }

                    } else {

                        FacebookHelper.getInstance().shareLink(activity, linkUrl, facebookShareCallback);
                    }

                    break;

                case 5:

                    // LINE also reports errors with "". Its text, image and link shares each pass
                    // a single value and drop the title.
                    LINEHelper.LINEShareCallback lineShareCallback = new LINEHelper.LINEShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 5, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 5, "");
                            }
                        }


                        @Override
                        public void onError(String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 5, "");
                            }
                        }
                    };

                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                LINEHelper.getInstance().shareText(activity, content, lineShareCallback);
                            }

                        } else {

                            LINEHelper.getInstance().shareImage(activity, imageUrl, lineShareCallback);
                        }

                    } else {

                        LINEHelper.getInstance().shareLink(activity, linkUrl, lineShareCallback);
                    }

                    break;

                case 6:

                    // Naver reports errors with "", and its image share carries the title and
                    // content with the image.
                    NaverHelper.NaverShareCallback naverShareCallback = new NaverHelper.NaverShareCallback() {


                        @Override
                        public void onSuccess() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(0, 6, "");
                            }
                        }


                        @Override
                        public void onCancel() {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(1, 6, "");
                            }
                        }


                        @Override
                        public void onError(int errCode, String errString) {

                            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                                EglsSupport.getInstance().getSDKActionHandler().onHandleShare(2, 6, "");
                            }
                        }
                    };

                    if (FormatUtil.isEmpty(linkUrl)) {

                        if (FormatUtil.isEmpty(imageUrl)) {

                            if (FormatUtil.isEmpty(content)) {

                                return;

                            } else {

                                NaverHelper.getInstance().shareText(activity, title, content, naverShareCallback);
                            }

                        } else {

                            NaverHelper.getInstance().shareImage(activity, title, content, imageUrl, naverShareCallback);
                        }

                    } else {

                        // The link case uses shareText with linkUrl in the content position, so
                        // the link is sent as text and content is not passed.
                        NaverHelper.getInstance().shareText(activity, title, linkUrl, naverShareCallback);
                    }

                    break;
            }
        }


        /**
         * The callback is stored as the helper's login callback before EglsOperationActivity is
         * opened with activityType "APP_RATING".
         */
        public static void openFiveStarReview(Activity activity, OnSimpleActionCallback callback) {

            EglsPlatformHelper.getInstance().setLoginCallback(callback);

            Intent intent = new Intent(activity, EglsOperationActivity.class);
            intent.putExtra("activityType", "APP_RATING");
            activity.startActivity(intent);
        }


        /**
         * Both callbacks are stored on the helper before the launch. The two booleans travel as
         * intent extras under their own names next to activityType "FACEBOOK_OPERATION".
         */
        public static void openFacebookOperation(Activity activity, boolean isEnableJoin,
                                                 boolean isEnableShare,
                                                 OnSimpleActionCallback logoutCallback,
                                                 OnSimpleActionCallback bindCallback) {

            EglsPlatformHelper.getInstance().setLogoutCallback(logoutCallback);
            EglsPlatformHelper.getInstance().setBindCallback(bindCallback);

            Intent intent = new Intent(activity, EglsOperationActivity.class);
            intent.putExtra("activityType", "FACEBOOK_OPERATION");
            intent.putExtra("isEnableJoin", isEnableJoin);
            intent.putExtra("isEnableShare", isEnableShare);
            activity.startActivity(intent);
        }


        /**
         * The callback is stored as the helper's unbind callback before the "LINE_PROMOTION"
         * screen opens.
         */
        public static void openLINEPromotion(Activity activity, OnSimpleActionCallback callback) {

            EglsPlatformHelper.getInstance().setUnbindCallback(callback);

            Intent intent = new Intent(activity, EglsOperationActivity.class);
            intent.putExtra("activityType", "LINE_PROMOTION");
            activity.startActivity(intent);
        }
    }


    /**
     * Invokes a JavaScript function in the helper's web view by loading a "javascript:" URL. This
     * happens only while the inherited isWebMode flag is true and methodName is non-empty;
     * otherwise the call is silently dropped.
     */
    public static class Web {


        public static void callJSMethodWithJsonStr(String methodName, String jsonStr) {

            if (isWebMode) {

                if (!FormatUtil.isEmpty(methodName)) {

                    // A null or zero-length jsonStr calls the function with no arguments.
                    // Otherwise the whole string is passed as one single-quoted argument:
                    // methodName "onPay" with {"ok":1} loads javascript:onPay('{"ok":1}').
                    if (null == jsonStr || jsonStr.length() == 0) {

                        EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "()");

                    } else {

                        EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "('" + escapeJsString(jsonStr) + "')");
                    }
                }
            }
        }


        public static void callJSMethodWithParams(String methodName, String[] params) {

            if (isWebMode) {

                if (!FormatUtil.isEmpty(methodName)) {

                    // A null or empty array calls the function with no arguments, as an empty
                    // jsonStr does above.
                    if (null == params || params.length == 0) {

                        EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "()");

                    } else {

                        String jsonParams = "";

                        // Each element is escaped, wrapped in single quotes and followed by a
                        // comma. String.valueOf turns a null element into the text "null", so
                        // escaping never sees null.
                        for (int position = 0; position < params.length; position++) {

                            jsonParams += "'" + escapeJsString(String.valueOf(params[position])) + "',";
                        }

                        // Removes the comma after the last argument; the array is non-empty here,
                        // so there is always one to remove. Example: {"a","it's"} builds
                        // 'a','it\'s', and the cut gives f('a','it\'s').
                        jsonParams = jsonParams.substring(0, jsonParams.length() - 1);
                        EglsPlatformHelper.getInstance().getWebView().loadUrl("javascript:" + methodName + "(" + jsonParams + ")");
                    }
                }
            }
        }

        // Escapes a value so it stays inside a single-quoted JavaScript string literal.
        private static String escapeJsString(String value) {

            // Backslashes are doubled first; doing it after the quote step would turn the added \'
            // into \\', which ends the literal early. Line breaks become \n and \r because a raw
            // break inside a quoted literal is a syntax error. Example: a\b'c becomes a\\b\'c.
            return value.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }
    }


    /**
     * Holds the exit prompt, the float-menu toggles, the account query, role info and accessors
     * for service helper singletons.
     */
    public static class Support {


        /**
         * The four texts come from the Application's resources, not the activity's. Each button
         * first dismisses the dialog and then, if a handler exists, reports onHandleExit(true) for
         * the positive button or onHandleExit(false) for the negative one. Nothing here finishes
         * the activity itself.
         */
        public static void exit(Activity activity) {

            String title = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_1);
            String ok = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_2);
            String cancel = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_3);
            String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_67);

            EglsDialog.Builder builder = new EglsDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // Set to false, so only the two buttons are meant to close the dialog and report a
            // choice.
            builder.setCancelable(false);

            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                        EglsSupport.getInstance().getSDKActionHandler().onHandleExit(true);
                    }
                }
            });

            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    if (EglsSupport.getInstance().isHaveSDKActionHandler()) {

                        EglsSupport.getInstance().getSDKActionHandler().onHandleExit(false);
                    }
                }
            });

            builder.create().show();
        }


        /**
         * Both float-menu methods act only when EglsNative reports a user record, the same check
         * the login calls use before they hide the menu.
         */
        public static void showFloateMenu(Activity activity) {

            if (EglsNative.isHaveUserRecord()) {

                FloatMenuManager.getInstance().show(activity);
            }
        }


        public static void hideFloateMenu(Activity activity) {

            if (EglsNative.isHaveUserRecord()) {

                FloatMenuManager.getInstance().hide(activity);
            }
        }


        /**
         * The callback goes straight to queryAccount with no isCanOperate gate.
         */
        public static void accountQuery(OnSimpleActionCallback callback) {

            EglsPlatformHelper.getInstance().queryAccount(callback);
        }


        /**
         * A null bundle is ignored. Any other bundle is passed whole to updateUserInfo.
         */
        public static void setRoleInfo(Bundle bundle) {

            if (null != bundle) {

                EglsPlatformHelper.getInstance().updateUserInfo(bundle);
            }
        }


        /**
         * These accessors return the helper singletons directly, so callers work on the same
         * instances the SDK uses.
         */
        public static GoogleGamesHelper getGoogleGamesHelper() {

            return GoogleGamesHelper.getInstance();
        }


        public static FacebookHelper getFacebookHelper() {

            return FacebookHelper.getInstance();
        }


        public static FacebookLogger getFacebookLogger() {

            return FacebookLogger.getInstance();
        }
    }

    /**
     * 配置类
     */
    public static class Config {

        /**
         * setProfileServerOverride receives the number unchanged. The deprecated top-level
         * setUseServerType ends here.
         */
        public static void setUseServerType(int serverType) {

            EglsPlatformHelper.getInstance().setProfileServerOverride(serverType);
        }

        /**
         * The currency string goes to setPayCurrency as given, with no check.
         */
        public static void setUseCurrency(String currency) {

            EglsPlatformHelper.getInstance().setPayCurrency(currency);
        }

        /**
         * Sets the helper's sandbox pay mode. The deprecated top-level setUsePurchaseSandbox ends
         * here.
         */
        public static void setUsePurchaseSandbox(boolean isUse) {

            EglsPlatformHelper.getInstance().setSandboxPayMode(isUse);
        }

        public static void addFlavorsBasePackage(String basePackage) {

            EglsPlatformHelper.getInstance().setFlavorsBasePackage(basePackage);
        }

        /**
         * Ignores empty strings and the two listed permissions. Any other string, valid or not, is
         * added as given to EglsSupport's necessary-permission list. Example: CAMERA is added,
         * while WRITE_EXTERNAL_STORAGE returns early.
         */
        public static void addNecessaryPermission(String permission) {

            if (FormatUtil.isEmpty(permission)) {

                return;
            }

            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {

                return;
            }

            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {

                return;
            }

            EglsSupport.getInstance().getNecessaryPermissions().add(permission);
        }

        /**
         * Stored in the static Settings.permissionContent, which is shared by the whole process.
         */
        public static void setPermissionContent(String permissionContent) {

            Settings.permissionContent = permissionContent;
        }

        /**
         * This and the ClientConfig setters below only write the static field and trigger nothing
         * else. A value counts only for code that reads the field afterwards.
         */
        public static void setEnableFloateMenuLogout(boolean isEnableFloateMenuLogout) {

            ClientConfig.isEnableFloateMenuLogout = isEnableFloateMenuLogout;
        }

        public static void setEnableBannerSwitch(boolean isEnableBannerSwitch) {

            ClientConfig.isEnableBannerSwitch = isEnableBannerSwitch;
        }

        /**
         * Unlike the setters around it, this goes to FloatMenuManager rather than a ClientConfig
         * field.
         */
        public static void setEnableShowFloateMenu(boolean isEnable) {
            FloatMenuManager.getInstance().setEnabled(isEnable);
        }

        /**
         * Each sign-in switch below maps to one ClientConfig field of the same name.
         */
        public static void setEnableGuestSignIn(boolean isEnableGuestSignIn) {

            ClientConfig.isEnableGuestSignIn = isEnableGuestSignIn;
        }

        public static void setEnableEglsSignIn(boolean isEnableEglsSignIn) {

            ClientConfig.isEnableEglsSignIn = isEnableEglsSignIn;
        }

        public static void setEnableMobileSignIn(boolean isEnableMobileSignIn) {

            ClientConfig.isEnableMobileSignIn = isEnableMobileSignIn;
        }

        public static void setEnableGoogleSignIn(boolean isEnableGoogleSignIn) {

            ClientConfig.isEnableGoogleSignIn = isEnableGoogleSignIn;
        }

        public static void setEnableFacebookSignIn(boolean isEnableFacebookSignIn) {

            ClientConfig.isEnableFacebookSignIn = isEnableFacebookSignIn;
        }

        public static void setEnableWeChatSignIn(boolean isEnableWeChatSignIn) {

            ClientConfig.isEnableWeChatSignIn = isEnableWeChatSignIn;
        }

        public static void setEnableQQSignIn(boolean isEnableQQSignIn) {

            ClientConfig.isEnableQQSignIn = isEnableQQSignIn;
        }

        public static void setEnableCRSignIn(boolean isEnableCRSignIn) {

            ClientConfig.isEnableCRSignIn = isEnableCRSignIn;
        }


        public static void setEnableLineSignIn(boolean isEnableLineSignIn) {
            ClientConfig.isEnableLineSignIn = isEnableLineSignIn;
        }

        public static void setEnableGamePlusSignIn(boolean isEnableGamePlusSignIn) {
            ClientConfig.isEnableGamePlusSignIn = isEnableGamePlusSignIn;
        }

        /**
         * The two pay switches also only write ClientConfig fields. Nothing in Payment reads them,
         * since every purchase here opens the purchase screen with flag 0.
         */
        public static void setEnableWeChatPay(boolean isEnableWeChatPay) {

            ClientConfig.isEnableWeChatPay = isEnableWeChatPay;
        }

        public static void setEnableAliPay(boolean isEnableAliPay) {

            ClientConfig.isEnableAliPay = isEnableAliPay;
        }
    }
}
