/*
 * Stand-in for the GamePlus sign-in wrapper: signs in the GamePlus member of the phone number the
 * player typed and hands back that member's user id. Nothing reaches GamePlus.
 */
package com.norlavex.support.gameplus;

import android.app.Activity;

import com.norlavex.stubs.social.ChannelSession;

/** GamePlus sign-in, as a stand-in. */
public final class GamePlusHelper {

    public interface GamePlusSignInCallback {
        void onSuccess(String result);

        void onError(String errCode, String errMsg);
    }

    private static final GamePlusHelper INSTANCE = new GamePlusHelper();

    private final ChannelSession mSession = new ChannelSession("gameplus");

    public static GamePlusHelper getInstance() {
        return INSTANCE;
    }

    /** token is the phone number the player typed: each number is its own member. */
    public void requestLogin(Activity activity, String token, final GamePlusSignInCallback callback) {
        final String userId = mSession.signIn(activity) + "_" + token;
        ChannelSession.post(() -> callback.onSuccess(userId));
    }
}
