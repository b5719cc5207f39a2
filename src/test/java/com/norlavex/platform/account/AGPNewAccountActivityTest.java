/*
 * Tests of the new-account screen, with game callbacks recorded in the results list. On CN the
 * screen is reached through the EGLS channel and the account login screen, and its first field
 * takes a mobile number. A three-digit number gets no code, and confirming without the agreement
 * ticked gives a toast. On TW the screen opens from the index register button and takes a mail
 * address. Both paths end with a register answer followed by a login of the new account.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
public class AGPNewAccountActivityTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void cnRegistersByMobileOnceTheNumberAndTheAgreementAreRight() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.cn.ordinal(), results);
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "ll_index_channel_egls");
        AgpHost.click(AgpHost.launch(AGPAccountLoginActivity.class), "btn_accountlogin_register");
        AGPNewAccountActivity screen = AgpHost.launch(AGPNewAccountActivity.class);
        AgpHost.type(screen, "et_newaccount_input_first", "138");
        AgpHost.click(screen, "asstv_newaccount_get_verifycode");
        // No code is stored for "138", so the short number never reached the stub server.
        assertNull(PassportServer.get().lastCode("138"));

        AgpHost.type(screen, "et_newaccount_input_first", "13800000001");
        AgpHost.click(screen, "asstv_newaccount_get_verifycode");
        AgpHost.type(screen, "et_newaccount_input_second", PassportServer.get().lastCode("13800000001"));
        AgpHost.type(screen, "et_newaccount_input_third", "pw-138");
        // The first tap leaves the box unticked, as the toast on confirm shows.
        AgpHost.click(screen, "ib_newaccount_agreement");
        AgpHost.click(screen, "btn_newaccount_confirm");
        assertEquals("Please agree to the User Agreement first.", ShadowToast.getTextOfLatestToast());
        // The second tap ticks it again, so this confirm goes through.
        AgpHost.click(screen, "ib_newaccount_agreement");
        AgpHost.click(screen, "btn_newaccount_confirm");
        AgpHost.idle(results, 3);
        // The register answer comes before the new account's login.
        assertEquals("[init 0, register 0, login 0 10001 1]", results.toString());
    }

    @Test
    public void elsewhereRegistersByMail() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "btn_index_register");
        AGPNewAccountActivity screen = AgpHost.launch(AGPNewAccountActivity.class);
        AgpHost.type(screen, "et_newaccount_input_first", "ann@example.com");
        AgpHost.click(screen, "asstv_newaccount_get_verifycode");
        AgpHost.type(screen, "et_newaccount_input_second", PassportServer.get().lastCode("ann@example.com"));
        AgpHost.type(screen, "et_newaccount_input_third", "pw-ann");
        // No agreement tap is made on this path before confirming.
        AgpHost.click(screen, "btn_newaccount_confirm");
        AgpHost.idle(results, 3);
        assertEquals("[init 0, register 0, login 0 10001 1]", results.toString());
    }
}
