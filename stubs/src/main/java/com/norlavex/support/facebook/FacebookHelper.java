/*
 * Stand-in for the Facebook SDK wrapper: signs in the device's user made from this app (the same
 * after a sign-out), with a fresh random token, and reports shares as done. Nothing reaches Facebook.
 */
package com.norlavex.support.facebook;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** Facebook sign-in and share, as a stand-in. */
public final class FacebookHelper {

    public interface FacebookSignInCallback {
        void onSuccess(String accessToken, String userId, String name);

        void onError();

        void onCancel();
    }

    public interface FacebookShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String errString);
    }

    private static final FacebookHelper INSTANCE = new FacebookHelper();

    private final ChannelSession mSession = new ChannelSession("facebook");

    public static FacebookHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    public void requestLogin(Activity activity, final FacebookSignInCallback callback) {
        final String userId = mSession.signIn(activity);
        final String name = mSession.name();
        ChannelSession.post(() -> callback.onSuccess(ChannelSession.newToken(), userId, name));
    }

    public void shareImage(Activity activity, String imageUrl, final FacebookShareCallback callback) {
        mSession.share("image " + imageUrl, callback::onSuccess);
    }

    public void shareLink(Activity activity, String linkUrl, final FacebookShareCallback callback) {
        mSession.share("link " + linkUrl, callback::onSuccess);
    }
}
