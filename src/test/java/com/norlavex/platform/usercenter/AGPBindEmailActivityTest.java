/*
 * Robolectric test that a passport account binds an e-mail from the user centre. One input field
 * and one next button serve every step, first taking the address, then the code. A wrong code is
 * refused by the server, and the player retries with the stub's last code. Once the button reads
 * finish, a last tap closes the screen and its result goes back to the centre, which shows the
 * address and stores it in extra_2.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;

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
public class AGPBindEmailActivityTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void bindsAnEmailWithTheSentCodeStoresItAndTheUserCentreShowsIt() throws Exception {
        Player.passport(Constants.ServerType.cn.ordinal(), "13900000001", calls);
        AGPUserCenterActivity centre = Player.centre();

        AGPBindEmailActivity bind = Player.openForResult(centre, "ib_usercenter_security_bindemail", AGPBindEmailActivity.class);
        Player.type(bind, "et_bindemail_input", "bob@example.com");
        AgpHost.click(bind, "btn_bindemail_next");
        // a mistyped code is refused by the server and the player tries again
        Player.type(bind, "et_bindemail_input", "000000");
        AgpHost.click(bind, "btn_bindemail_next");
        // Waits for the refusal toast before retyping, so the wrong-code request has finished
        // first.
        AgpHost.idle(() -> null != ShadowToast.getLatestToast());
        Player.type(bind, "et_bindemail_input", PassportServer.get().lastCode("bob@example.com"));
        AgpHost.click(bind, "btn_bindemail_next");
        AgpHost.idle(() -> Player.string("egls_agp_text_finish").equals(Player.text(bind, "btn_bindemail_next")));
        AgpHost.click(bind, "btn_bindemail_next");

        Player.returnResult(centre, bind);
        AgpHost.idle(() -> "bob@example.com".equals(Player.text(centre, "tv_usercenter_security_bindemail")));
        assertEquals("bob@example.com", Player.text(centre, "tv_usercenter_security_bindemail"));
        assertEquals("bob@example.com", Player.stored("extra_2"));
    }
}
