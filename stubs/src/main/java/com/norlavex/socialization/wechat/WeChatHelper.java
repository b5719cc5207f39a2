/*
 * Stand-in for the AGS layer's WeChat helper (wraps the WeChat open SDK and its user-info API):
 * signs in the made-up WeChat user of this device, see SignedInUser.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.stubs.social.SignedInUser;

/** WeChat login and user info; both always succeed. */
public class WeChatHelper {

    /** Told how a WeChat login ended; success gives the code the server exchanges. */
    public interface WeChatSignInCallback {
        void onSuccess(String code);

        void onError(int errorCode, String description);

        void onCancel();
    }

    /** Told the user info; errCode 0 and an empty errInfo on success. */
    public interface RequestUserInfoCallback {
        void onResponse(String nickname, int errCode, String errInfo);
    }

    private final SignedInUser mUser = new SignedInUser("wechat");

    /** Logs in the WeChat user held on the device (nothing here signs it out). */
    public void requestLogin(Activity activity, final WeChatSignInCallback callback) {
        mUser.signIn(new SignedInUser.Answer() {
            @Override
            public void onSuccess(String token, String uid, String mail) {
                callback.onSuccess(token);
            }
        });
    }

    /** Answers a nickname made from the open id. */
    public void requestUserInfo(String accessToken, final String openId, final RequestUserInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse("WeChat " + openId, 0, "");
            }
        });
    }
}
