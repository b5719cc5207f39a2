/*
 * Stand-in for the LINE SDK wrapper: signs in the device's user made from this app (the same after
 * a sign-out), with a fresh random token, and reports shares as done. Nothing reaches LINE.
 */
package com.norlavex.support.line;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.stubs.social.ChannelSession;

/** LINE sign-in and share, as a stand-in. */
public final class LINEHelper {

    public interface LINESignInCallback {
        void onSuccess(String mid, String token, String name);

        void onCancel();

        void onError(String uid);
    }

    public interface LINEShareCallback {
        void onSuccess();

        void onCancel();

        void onError(String errString);
    }

    private static final LINEHelper INSTANCE = new LINEHelper();

    private final ChannelSession mSession = new ChannelSession("line");

    public static LINEHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    public void requestLogin(Activity activity, final LINESignInCallback callback) {
        final String mid = mSession.signIn(activity);
        final String name = mSession.name();
        ChannelSession.post(() -> callback.onSuccess(mid, ChannelSession.newToken(), name));
    }

    /** The stand-in opens no LINE screen, so there is no result to take. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void shareText(Activity activity, String text, final LINEShareCallback callback) {
        mSession.share("text " + text, callback::onSuccess);
    }

    public void shareImage(Activity activity, String imageUrl, final LINEShareCallback callback) {
        mSession.share("image " + imageUrl, callback::onSuccess);
    }

    public void shareLink(Activity activity, String linkUrl, final LINEShareCallback callback) {
        mSession.share("link " + linkUrl, callback::onSuccess);
    }
}
