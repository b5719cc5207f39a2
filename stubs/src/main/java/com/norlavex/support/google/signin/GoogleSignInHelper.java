/*
 * Stand-in for the Google sign-in SDK wrapper: signs in the device's user made from this app (the
 * same after a sign-out) and hands back a fresh random id token. Nothing reaches Google.
 */
package com.norlavex.support.google.signin;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** Google sign-in, as a stand-in. */
public final class GoogleSignInHelper {

    public interface GoogleSignInCallback {
        void onGetIdToken(String idToken, String uid, String name);

        void onGetAuthCode(String authCode, String uid, String name);

        void onError(String msg);

        void onCancel();
    }

    private static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();

    private final ChannelSession mSession = new ChannelSession("google");

    public static GoogleSignInHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    public void requestLogin(Activity activity, final GoogleSignInCallback callback) {
        final String uid = mSession.signIn(activity);
        final String name = mSession.name();
        ChannelSession.post(() -> callback.onGetIdToken(ChannelSession.newToken(), uid, name));
    }
}
