/*
 * Stand-in for the GamePlus sign-in wrapper: signs in the user of this app and hands back the user
 * id. Nothing reaches GamePlus.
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

    public void requestLogin(Activity activity, String token, final GamePlusSignInCallback callback) {
        final String userId = mSession.signIn(activity);
        ChannelSession.post(() -> callback.onSuccess(userId));
    }
}
