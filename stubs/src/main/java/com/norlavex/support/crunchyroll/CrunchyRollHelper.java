/*
 * Stand-in for the Crunchyroll sign-in wrapper: signs in the device's user made from this app (the
 * same after a sign-out), with an expiry 30 days ahead. Nothing reaches Crunchyroll.
 */
package com.norlavex.support.crunchyroll;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** Crunchyroll sign-in, as a stand-in. */
public final class CrunchyRollHelper {

    public interface CRSignInCallback {
        void onSuccess(String username, String userId, String expire);

        void onError();

        void onCancel();
    }

    private static final CrunchyRollHelper INSTANCE = new CrunchyRollHelper();

    private final ChannelSession mSession = new ChannelSession("crunchyroll");

    public static CrunchyRollHelper getInstance() {
        return INSTANCE;
    }

    public boolean isNeedLogout() {
        return mSession.isNeedLogout();
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    /** The expiry is in seconds since 1970. */
    public void requestLogin(Activity activity, String passportUrl, final CRSignInCallback callback) {
        final String userId = mSession.signIn(activity);
        final String username = mSession.name();
        final String expire = String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
        ChannelSession.post(() -> callback.onSuccess(username, userId, expire));
    }
}
