package com.norlavex.platform.components;

/**
 * The AGP part's constants. Ordinals travel (database, native core, activity request and result
 * codes), so the order of each enum must never change.
 */
public class PlatformConstants {

    /** Stored as the decimal ordinal in account_type and handed to the game on login. */
    public enum LoginType {
        Quick, EGLS, WeChat, GooglePlus, Facebook
    }

    /**
     * The request a native reply answers (getPassportRequestType). The order follows
     * NativeManager's declarations; loginThird and bindThird send the ordinal as the channel.
     */
    public enum RequestType {
        sendMobileRegisterAuthCode, registerMobile, sendMailRegisterAuthCode, registerMail,
        login, loginQuick,
        loginThirdWeChat, loginThirdGoogle, loginThirdFacebook,
        bindThirdWeChat, bindThirdGoogle, bindThirdFacebook,
        sendMailAuthCode, bindMail, sendMobileAuthCode, bindMobile,
        sendPasswordResetAuthCode, resetPasswordMail, changePassword,
        queryAccount, queryPay, realNameAuthentication, requestPolicy,
        aliPay, aliPayWeb, cardPay, googlePay, myCardPay, oneStorePay, gashPay
    }

    /** A native reply's result (getPassportResponse). SUCCESS must stay 0. */
    public enum ResultCode {
        // wrong password, wrong verification code, account already taken, token no longer valid
        SUCCESS, AUTHENTICATION_FAIL, VERIFY_CODE_FAIL, ACCOUNT_REPEAT, LOGIN_FAIL
    }

    /**
     * Screen flows. Ordinals are activity request and result codes: no Success or Finish code is
     * 0 (RESULT_CANCELED), and the card and real-name request codes stay clear of 1, 101-999 and
     * 9999, which the payment screen uses for Gash, Google Play and MyCard.
     */
    public enum FlowEvent {
        Register, Bind, RegisterMobile, RegisterEmail, BindMobile, BindEmail,
        BindWeChat, BindGoogle, BindFacebook,
        Modify, ModifyPasswordSuccess, ModifyPasswordCancel,
        BindMobileSuccess, BindMobileCancel, BindEmailSuccess, BindEmailCancel,
        realNameAuthentication, realNameAuthenticationSuccess, realNameAuthenticationCancel,
        realNameAuthenticationFailed,
        MobilePay, MobilePayFinish, MobilePayCancel, MobilePayFailed,
        UnicomPay, UnicomPayFinish, UnicomPayCancel, UnicomPayFailed,
        TelecomPay, TelecomPayFinish, TelecomPayCancel, TelecomPayFailed,
        JCardPay, JCardPayFinish, JCardPayCancel, JCardPayFailed
    }

    /** Card type sent to the native cardPay: mobile, unicom, telecom, jcard. */
    public enum Category {
        m, u, t, j
    }

    public enum Currency {
        KRW, JPY, USD, TWD, CNY
    }

    /** Face values the mobile card takes. */
    public static final int[] AMOUNTS_PRIMARY = {10, 20, 30, 50, 100, 200, 300, 500};

    /** Face values the unicom card takes. */
    public static final int[] AMOUNTS_SECONDARY = {20, 30, 50, 100, 300, 500};

    /** Face values the telecom card takes. */
    public static final int[] AMOUNTS_SHORT = {50, 100};

    /** Face values the jcard takes. */
    public static final int[] AMOUNTS_EXTENDED = {5, 10, 15, 20, 30, 50, 100, 200, 300, 500, 1000};
}
