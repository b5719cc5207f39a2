/*
 * Robolectric test that binds a mobile to an e-mail passport account from the user centre. The
 * centre starts out showing the unbind text. The bind screen rejects a malformed number with
 * tip_21, then takes the number, then the code the passport stub recorded, and its return button
 * closes it once bound. Handing the result back makes the centre show the number.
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
public class AGPBindMobileActivityTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void bindsAMobileWithTheSentCodeAndTheUserCentreShowsIt() throws Exception {
        Player.passport(Constants.ServerType.cn.ordinal(), "ann@example.com", calls);
        AGPUserCenterActivity centre = Player.centre();
        assertEquals(Player.string("egls_agp_text_unbind"), Player.text(centre, "tv_usercenter_security_bindmobile"));

        AGPBindMobileActivity bind = Player.openForResult(centre, "ib_usercenter_security_bindmobile", AGPBindMobileActivity.class);
        Player.type(bind, "et_bindmobile_input", "138-0013");
        AgpHost.click(bind, "btn_bindmobile_next");
        assertEquals(Player.string("egls_agp_sys_tip_21"), ShadowToast.getTextOfLatestToast());
        Player.type(bind, "et_bindmobile_input", "13800138000");
        AgpHost.click(bind, "btn_bindmobile_next");
        // Waits until the stub has recorded a code for the number, because the same field then
        // takes that code.
        AgpHost.idle(() -> null != PassportServer.get().lastCode("13800138000"));
        Player.type(bind, "et_bindmobile_input", PassportServer.get().lastCode("13800138000"));
        AgpHost.click(bind, "btn_bindmobile_next");
        AgpHost.idle(() -> Player.string("egls_agp_text_finish").equals(Player.text(bind, "btn_bindmobile_next")));
        // the player leaves by the return button once the number is bound
        AgpHost.click(bind, "ib_bindmobile_return");
        assertTrue(bind.isFinishing());

        Player.returnResult(centre, bind);
        AgpHost.idle(() -> "13800138000".equals(Player.text(centre, "tv_usercenter_security_bindmobile")));
        assertEquals("13800138000", Player.text(centre, "tv_usercenter_security_bindmobile"));
        // Binding adds no login or token-failure call beyond the sign-in.
        assertEquals("[init 0, login 0]", calls.toString());
    }
}
