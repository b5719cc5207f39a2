/*
 * Stand-in for the Tencent QQ SDK wrapper: signs in the device's user made from this app (the same
 * after a sign-out), with a fresh random token, and reports shares as done. Nothing reaches Tencent.
 */
package com.norlavex.support.tencent;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.stubs.social.ChannelSession;

/** QQ sign-in and share, as a stand-in. */
public final class TencentHelper {

    public interface TencentSignInCallback {
        void onSuccess(String uid, String token, String name);

        void onError();

        void onCancel();
    }

    public interface TencentShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errString);
    }

    private static final TencentHelper INSTANCE = new TencentHelper();

    private final ChannelSession mSession = new ChannelSession("qq");

    public static TencentHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    public void requestLogin(Activity activity, final TencentSignInCallback callback) {
        final String uid = mSession.signIn(activity);
        final String name = mSession.name();
        ChannelSession.post(() -> callback.onSuccess(uid, ChannelSession.newToken(), name));
    }

    /** The stand-in opens no QQ screen, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareText(Activity activity, String title, String content, final TencentShareCallback callback) {
        mSession.share("text " + title + ": " + content, callback::onSuccess);
    }

    public void shareImage(Activity activity, String imageUrl, final TencentShareCallback callback) {
        mSession.share("image " + imageUrl, callback::onSuccess);
    }

    public void shareLink(Activity activity, String title, String content, String linkUrl,
                          final TencentShareCallback callback) {
        mSession.share("link " + linkUrl + " " + title + ": " + content, callback::onSuccess);
    }
}
