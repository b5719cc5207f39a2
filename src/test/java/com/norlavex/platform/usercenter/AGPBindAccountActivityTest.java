/*
 * Robolectric tests of the bind-account screen for a guest, judged by the SDK's last stored
 * account row and by the passport stub. The CN test binds a passport account through the
 * new-account form, then binds WeChat on a reopened screen. The KR test sees a Google bind refused
 * with a toast and the screen kept open. A Facebook tap made while Facebook is turned off leaves
 * no dialog showing, and the next tap binds Facebook.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants.LoginType;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPBindAccountActivityTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void aGuestBindsAPassportAccountThenWeChat() throws Exception {
        Player.guest(Constants.ServerType.cn.ordinal(), calls);
        AGPBindAccountActivity bind = Robolectric.buildActivity(AGPBindAccountActivity.class).setup().get();
        AgpHost.click(bind, "ib_bindaccount_egls");
        // Builds the form from the intent that the bind screen started, as Android would deliver
        // it.
        AGPNewAccountActivity form = Robolectric.buildActivity(AGPNewAccountActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        // A hyphenated, short number gets the tip_21 toast as soon as the code is asked for, so
        // the assert needs no wait.
        Player.type(form, "et_newaccount_input_first", "138-0013");
        AgpHost.click(form, "asstv_newaccount_get_verifycode");
        assertEquals(Player.string("egls_agp_sys_tip_21"), ShadowToast.getTextOfLatestToast());
        Player.type(form, "et_newaccount_input_first", "13800138000");
        AgpHost.click(form, "asstv_newaccount_get_verifycode");
        Player.type(form, "et_newaccount_input_second", PassportServer.get().lastCode("13800138000"));
        Player.type(form, "et_newaccount_input_third", "pw1234");
        AgpHost.click(form, "btn_newaccount_confirm");
        AgpHost.idle(() -> form.isFinishing());
        // account_type holds the LoginType ordinal and extra_1 the bound mobile, so the expected
        // pair is the EGLS ordinal joined to 13800138000.
        assertEquals(LoginType.EGLS.ordinal() + ",13800138000", Player.stored("account_type") + "," + Player.stored("extra_1"));
        assertEquals(PassportServer.Status.OK, PassportServer.get().login("13800138000", "pw1234").status);

        // The second bind starts from a new screen while the stored row already says EGLS; the
        // WeChat tap finishes it and rewrites account_type.
        AGPBindAccountActivity again = Robolectric.buildActivity(AGPBindAccountActivity.class).setup().get();
        AgpHost.click(again, "ib_bindaccount_wechat");
        AgpHost.idle(() -> again.isFinishing());
        assertEquals(LoginType.WeChat.ordinal() + "", Player.stored("account_type"));
    }

    @Test
    public void aGoogleAccountOfAnotherPlayerIsRefusedAndFacebookBinds() throws Exception {
        // this device's Google user already plays on an account of its own
        Player.guest(Constants.ServerType.kr.ordinal(), calls);
        // Signs in with Google, then again by quick login, so the current account is the guest one
        // while the Google user owns another.
        Player.index("ll_index_channel_googleplus");
        Player.index("ll_index_quick_login");

        AGPBindAccountActivity bind = Robolectric.buildActivity(AGPBindAccountActivity.class).setup().get();
        AgpHost.click(bind, "ib_bindaccount_googleplus");
        AgpHost.idle(() -> null != ShadowToast.getLatestToast());
        assertEquals(Player.string("egls_agp_sys_tip_31"), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // while the game has Facebook turned off, its button sends nothing and lets go of the screen
        AGPManager.getInstance().setCafeEnabled(false);
        AgpHost.click(bind, "ib_bindaccount_facebook");
        AGPManager.getInstance().setCafeEnabled(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AgpHost.click(bind, "ib_bindaccount_facebook");
        AgpHost.idle(() -> bind.isFinishing());
        assertEquals(LoginType.Facebook.ordinal() + "", Player.stored("account_type"));
        // One init and three logins (guest, Google, quick); neither the refused Google bind nor
        // the Facebook bind adds a login call.
        assertEquals("[init 0, login 0, login 0, login 0]", calls.toString());
    }
}
