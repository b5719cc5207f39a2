/*
 * Robolectric test of a password change from the user centre of a KR e-mail account. An old
 * password that differs from Player.PASSWORD ("secret" against "secret1") gets the tip_55 toast.
 * The right one finishes the screen with tip_53, and returning its result closes the centre and
 * calls onTokenFailure. The stub then accepts the new password.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.AgpHost;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPModifyActivityTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void changesThePasswordKeepsTheStoredAccountAndEndsInTokenFailure() throws Exception {
        Player.passport(Constants.ServerType.kr.ordinal(), "ann@example.com", calls);
        AGPUserCenterActivity centre = Player.centre();

        AGPModifyActivity modify = Player.openForResult(centre, "ib_usercenter_security_modify", AGPModifyActivity.class);
        Player.type(modify, "et_modify_old_password", "secret");
        // New and confirm fields match, so the first refusal can only come from the old password.
        Player.type(modify, "et_modify_new_password", "newpass2");
        Player.type(modify, "et_modify_confirm_password", "newpass2");
        AgpHost.click(modify, "btn_modify_submit");
        assertEquals(Player.string("egls_agp_sys_tip_55"), ShadowToast.getTextOfLatestToast());
        Player.type(modify, "et_modify_old_password", Player.PASSWORD);
        AgpHost.click(modify, "btn_modify_submit");
        AgpHost.idle(() -> modify.isFinishing());
        assertEquals(Player.string("egls_agp_sys_tip_53"), ShadowToast.getTextOfLatestToast());

        Player.returnResult(centre, modify);
        // The centre closes itself on receiving the modify result, and the listener records
        // tokenFailure after the two sign-in calls.
        assertTrue(centre.isFinishing());
        assertEquals("[init 0, login 0, tokenFailure]", calls.toString());
        assertEquals(PassportServer.Status.OK, PassportServer.get().login("ann@example.com", "newpass2").status);
        // the stored account keeps its bound e-mail and shown name, and forgets the old password
        assertEquals("ann@example.com,ann@example.com,",
                Player.stored("extra_2") + "," + Player.stored("extra_3") + "," + Player.stored("user_password"));
    }
}
