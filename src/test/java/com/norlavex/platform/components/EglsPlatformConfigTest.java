/*
 * Checks that the sign-in flags decide which channel buttons the channel page shows. The finally
 * block sets the Egls and floating-menu switches back.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsPlatformConfigTest {

    @Test
    public void signInFlagsDecideTheChannelsOnTheSignInScreen() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        // A guest sign-in comes first, so the screen opens over a signed-in game.
        host.signInGuest();
        EglsPlatform.Config.setEnableGoogleSignIn(true);
        EglsPlatform.Config.setEnableFacebookSignIn(false);
        EglsPlatform.Config.setEnableEglsSignIn(false);
        EglsPlatform.Config.setEnableFloateMenuLogout(true);
        try {
            EglsPlatform.Account.eglsLogin(host.game, 0);
            Activity sign = EglsHost.launch(EglsSignInActivity.class);
            // The channel buttons are only laid out on the channel page, so it is opened before
            // visibility is read.
            sign.findViewById(R.id.btn_signin_channel).performClick();
            assertEquals(View.VISIBLE, sign.findViewById(R.id.ib_signin_google).getVisibility());
            // Disabled channels are GONE rather than INVISIBLE, so they take no space on the page.
            assertEquals(View.GONE, sign.findViewById(R.id.ib_signin_facebook).getVisibility());
            assertEquals(View.GONE, sign.findViewById(R.id.ib_signin_egls).getVisibility());
        } finally {
            EglsPlatform.Config.setEnableEglsSignIn(true);
            EglsPlatform.Config.setEnableFloateMenuLogout(false);
        }
    }
}
