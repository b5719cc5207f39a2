/*
 * Stand-in for the Naver cafe SDK wrapper: prints the cafe it would open and reports shares as
 * done. Nothing reaches Naver.
 */
package com.norlavex.support.naver;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** Naver cafe and share, as a stand-in. */
public final class NaverHelper {

    public interface NaverShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errString);
    }

    private static final NaverHelper INSTANCE = new NaverHelper();

    private final ChannelSession mSession = new ChannelSession("naver");

    public static NaverHelper getInstance() {
        return INSTANCE;
    }

    /** Opens nothing: prints the cafe page it would open. */
    public void requestNaverCafe(Activity activity, int code, String userId, boolean flag1, boolean flag2) {
        mSession.print("would open the cafe: code " + code + ", user " + userId + ", " + flag1 + ", " + flag2);
    }

    public void shareText(Activity activity, String title, String content, final NaverShareCallback callback) {
        mSession.share("text " + title + ": " + content, callback::onSuccess);
    }

    public void shareImage(Activity activity, String title, String content, String imageUrl,
                           final NaverShareCallback callback) {
        mSession.share("image " + imageUrl + " " + title + ": " + content, callback::onSuccess);
    }
}
