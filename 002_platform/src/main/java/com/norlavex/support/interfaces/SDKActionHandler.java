package com.norlavex.support.interfaces;

/**
 * The game's receiver of every 002 SDK result. Status 0 is success; the other codes are named
 * per method.
 */
public interface SDKActionHandler {

    /** Status 1 cancel, 2 error. accountType is the channel code ("0" guest, "1" EGLS account, ...). */
    void onHandleLogin(int status, String account, String token, String accountType, String nickname, String message);

    /** Status 1 cancel, 2 error, 3 already bound elsewhere. */
    void onHandleChannelBind(int status, String accountType, String nickname, String message);

    void onHandleTokenFailure();

    void onHandleLogout();

    /** Status 2: the profile request failed; it is asked again. */
    void onHandleProfile(int status, String message);

    void onHandleInit(int status, String message);

    /** Status 1 cancel, 2 error; type is the share channel (1 WeChat ... 6 Naver). */
    void onHandleShare(int status, int type, String message);

    /** True when the player confirmed the exit dialog. */
    void onHandleExit(boolean isExit);

    /** True when the player accepted the agreement. */
    void onHandleAgreement(boolean isAgreed);
}
