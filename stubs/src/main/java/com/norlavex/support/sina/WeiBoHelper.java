/*
 * Stand-in for the Sina Weibo SDK wrapper: reports shares as done. Nothing reaches Weibo.
 */
package com.norlavex.support.sina;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.stubs.social.ChannelSession;

/** Weibo share, as a stand-in. */
public final class WeiBoHelper {

    public interface WeiBoShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errString);
    }

    private static final WeiBoHelper INSTANCE = new WeiBoHelper();

    private final ChannelSession mSession = new ChannelSession("weibo");

    public static WeiBoHelper getInstance() {
        return INSTANCE;
    }

    /** The stand-in opens no Weibo screen, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareText(Activity activity, String title, String content, final WeiBoShareCallback callback) {
        mSession.share("text " + title + ": " + content, callback::onSuccess);
    }

    public void shareImage(Activity activity, String title, String content, String imageUrl,
                           final WeiBoShareCallback callback) {
        mSession.share("image " + imageUrl + " " + title + ": " + content, callback::onSuccess);
    }

    public void shareLink(Activity activity, String title, String content, String imageUrl, String linkUrl,
                          final WeiBoShareCallback callback) {
        mSession.share("link " + linkUrl + " " + title + ": " + content + " " + imageUrl, callback::onSuccess);
    }
}
