/*
 * Checks the floating banner that FloatBannerManager puts on an activity's root view. In the first
 * test, a guest signs in through the sign-in screen and the game resumes; tapping the resulting
 * banner's second child then starts EglsSignInActivity again. In the second test, the banner is
 * shown for one activity and then another: it ends up as the last child of the second root, and
 * after two hide calls and a drained main looper it is no longer there. Both tests take the banner
 * to be the last child of the group ViewUtil.getRoot returns.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.views.EglsFloateBannerView;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatBannerManagerTest {

    @Test
    public void bannerAfterSignInOpensSignInWhenTapped() throws Exception {
        // The banner switch is turned on before sign-in and resume, so the banner is already
        // enabled when onResume adds it.
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsPlatform.Config.setEnableBannerSwitch(true);
        host.signInGuest();
        EglsPlatform.Account.eglsLogin(host.game, 0);
        EglsSignInActivity sign = EglsHost.launch(EglsSignInActivity.class);
        // Clearing the recorded calls here means the login entry awaited below comes from the
        // confirm tap, not from the earlier guest sign-in.
        host.calls.clear();
        sign.findViewById(R.id.iv_signin_confirm).performClick();
        assertEquals("login 0 0 Guest", host.await("login"));

        EglsPlatform.onResume(host.game);
        ViewGroup root = ViewUtil.getRoot(host.game);
        // The banner is expected on top, as the root's last child, once onResume has run.
        EglsFloateBannerView banner = (EglsFloateBannerView) root.getChildAt(root.getChildCount() - 1);
        // the banner's switch button, within its three seconds
        ((ViewGroup) banner).getChildAt(1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EglsSignInActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Shown for a second activity while the first shows it, the banner moves; two hides remove it once. */
    @Test
    public void bannerMovesToTheNextActivityAndHidesOnce() {
        // setup() takes each activity through create, start and resume, so both have a content
        // root to hold the banner.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        FloatBannerManager.getInstance().show(first, "Welcome", false);
        FloatBannerManager.getInstance().show(second, "Welcome", false);
        ViewGroup root = ViewUtil.getRoot(second);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof EglsFloateBannerView);
        FloatBannerManager.getInstance().hide(second);
        FloatBannerManager.getInstance().hide(second);
        // The main looper is drained before the check, so a removal posted to the main thread is
        // also counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof EglsFloateBannerView);
    }
}
