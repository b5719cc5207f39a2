package com.norlavex.support.base;

/**
 * The codes of the 002 request flow. Only the ordinals travel, so the order of each enum must
 * never change.
 */
public class Action {

    /**
     * The broadcast's requestCode, and the text extra that channel auth, channel bind and captcha
     * requests pass to the core. A broadcast without requestCode reads as ordinal 0, so ordinal 0
     * is SDK_ACTIVITY, whose answer nothing acts on.
     */
    public enum Request {
        SDK_ACTIVITY,
        REQUEST_POLICY,
        LOGIN_QUICK,
        LOGIN,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_QQ,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_CR,
        LOGIN_THIRD_LINE,
        LOGIN_THIRD_GAMEPLUS,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_QQ,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_CR,
        BIND_THIRD_LINE,
        SEND_MOBILE_REGISTER_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        SEND_MOBILE_AUTH_CODE,
        SEND_MAIL_AUTH_CODE,
        REGISTER_MOBILE,
        REGISTER_MAIL,
        BIND_MOBILE,
        BIND_MAIL,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        CAPTCHA_SEND_FOR_MOBILE_BIND,
        CAPTCHA_SEND_FOR_MAIL_BIND,
        CAPTCHA_SEND_FOR_MOBILE_REBIND,
        CAPTCHA_SEND_FOR_MAIL_REBIND,
        RESET_PASSWORD,
        CHANGE_PASSWORD,
        QUERY_ACCOUNT,
        QUERY_PAY,
        REAL_NAME_AUTHENTICATION,
        ALI,
        ALI_WEB,
        WX,
        GOOGLE,
        MYCARD,
        ONE_STORE,
        GASH,
        ADYEN,
        EC,
        EB,
        CARD,
        CAPTCHA_VALIDATE,
        REBIND_MOBILE,
        REBIND_MAIL
    }

    /**
     * The broadcast's responseCode. A broadcast without responseCode reads as ordinal 0, so
     * ordinal 0 is FAIL, never SUCCESS.
     */
    public enum Response {
        FAIL,
        SUCCESS,
        LOGIN_FAIL,
        TOKEN_FAIL,
        AUTHENTICATION_FAIL,
        AUTH_CODE_WRONG,
        ACCOUNT_REPEAT,
        MOBILE_BOUND,
        MAIL_BOUND,
        BIND_CHANNEL_PRESENT,
        ACCOUNT_NOT_EXIST
    }

    /** The pages of the SDK screens. */
    public enum UI {
        SIGN_IN_BASE,
        SIGN_IN_EGLS,
        SIGN_IN_REGISTER_VERIFY,
        SIGN_IN_REGISTER_INFO,
        SIGN_IN_PLAYER_INFO,
        SIGN_IN_CHANNEL_SELECT,
        SIGN_IN_PLAYER_LIST,
        GUEST_BIND_BASE,
        GUEST_BIND_EGLS,
        RETRIEVE_BASE,
        RETRIEVE_VERIFY_MOBILE,
        RETRIEVE_VERIFY_EMAIL,
        PAY_BASE,
        PAY_CARD,
        USER_CENTER_BASE,
        USER_CENTER_SECURITY,
        USER_CENTER_RECORD,
        USER_CENTER_MODIFY
    }

    /**
     * Request codes, result codes and the clientAction extra of the SDK screens. Ordinal 0 is
     * Activity.RESULT_CANCELED, what a Back press returns, so no *_SUCCESS step may be 0.
     */
    public enum Step {
        BIND_MOBILE,
        BIND_EMAIL,
        REBIND_MOBILE,
        REBIND_EMAIL,
        BIND_MOBILE_SUCCESS,
        BIND_EMAIL_SUCCESS,
        REBIND_MOBILE_SUCCESS,
        REBIND_EMAIL_SUCCESS,
        BIND_CANCEL,
        REAL_NAME_AUTHENTICATION,
        REAL_NAME_AUTHENTICATION_SUCCESS,
        REAL_NAME_AUTHENTICATION_CANCEL,
        REAL_NAME_AUTHENTICATION_FAILED,
        MOBILE_PAY,
        UNICOM_PAY,
        TELECOM_PAY,
        J_CARD_PAY,
        MYCARD_WEB_PAY,
        EC_WEB_PAY,
        EB_WEB_PAY
    }
}
