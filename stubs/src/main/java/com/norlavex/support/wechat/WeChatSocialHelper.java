/*
 * Stand-in for the WeChat SDK wrapper: sign-in gives an auth code made from a user of this app
 * (the same user after a sign-out), user info gives a nickname made from the openId, and shares are
 * reported as done. Nothing reaches WeChat.
 */
package com.norlavex.support.wechat;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** WeChat sign-in, user info and share, as a stand-in. */
public final class WeChatSocialHelper {

    public interface WeChatSignInCallback {
        void onSuccess(String code);

        void onError(int errCode, String errMsg);

        void onCancel();
    }

    public interface RequestUserInfoCallback {
        void onResponse(String nickName, int sex, String headImgUrl);
    }

    public interface WeChatShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errString);
    }

    private static final WeChatSocialHelper INSTANCE = new WeChatSocialHelper();

    private final ChannelSession mSession = new ChannelSession("wechat");

    public static WeChatSocialHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedLogout(boolean needLogout) {
        mSession.setNeedLogout(needLogout);
    }

    /** The code names the signed-in user, so a core that trades it for an openId finds the same user again. */
    public void requestLogin(Activity activity, final WeChatSignInCallback callback) {
        final String code = mSession.signIn(activity);
        ChannelSession.post(() -> callback.onSuccess(code));
    }

    /** Sex 0 is "not given"; there is no head image. */
    public void requestUserInfo(String token, String openId, final RequestUserInfoCallback callback) {
        final String nickName = "WeChat " + openId;
        ChannelSession.post(() -> callback.onResponse(nickName, 0, ""));
    }

    public void shareText(Activity activity, String text, boolean toTimeline, final WeChatShareCallback callback) {
        mSession.share("text " + text + (toTimeline ? " to timeline" : ""), callback::onSuccess);
    }

    public void shareImage(Activity activity, String imageUrl, boolean toTimeline, final WeChatShareCallback callback) {
        mSession.share("image " + imageUrl + (toTimeline ? " to timeline" : ""), callback::onSuccess);
    }

    public void shareLink(Activity activity, String title, String content, String imageUrl, String linkUrl,
                          boolean toTimeline, final WeChatShareCallback callback) {
        mSession.share("link " + linkUrl + " " + title + ": " + content + " " + imageUrl
                + (toTimeline ? " to timeline" : ""), callback::onSuccess);
    }
}
