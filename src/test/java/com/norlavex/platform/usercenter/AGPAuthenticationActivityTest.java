/*
 * Drives the real-name check screen with Robolectric after a CN passport login, typing into its
 * fields by id name through Player and tapping submit through AgpHost. A too-short identity number
 * leaves the screen open behind a toast. The full number closes the screen with the success flow
 * event as its result code, and a fresh login to the passport stub shows that number stored on the
 * account.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.components.PlatformConstants.FlowEvent;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPAuthenticationActivityTest {

    /**
     * Collects the login listener's calls that Player.passport registers; this test never reads
     * it.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void aCnAccountWithoutIdentityIsAskedForItAfterLogin() throws Exception {
        Player.passport(Constants.ServerType.cn.ordinal(), "13900000001", calls);
        AGPAuthenticationActivity check = AgpHost.launch(AGPAuthenticationActivity.class);
        Player.type(check, "et_authentication_realname", "Li Lei");
        Player.type(check, "et_authentication_number", "11010519491231");
        AgpHost.click(check, "btn_authentication_submit");
        AgpHost.idle(() -> null != ShadowToast.getLatestToast());
        assertFalse(check.isFinishing());
        Player.type(check, "et_authentication_number", "11010519491231002X");
        AgpHost.click(check, "btn_authentication_submit");
        AgpHost.idle(() -> check.isFinishing());
        assertEquals(FlowEvent.realNameAuthenticationSuccess.ordinal(), shadowOf(check).getResultCode());
        String token = PassportServer.get().login("13900000001", Player.PASSWORD).token;
        assertEquals("11010519491231002X", PassportServer.get().query(token).account.identityNumber);
    }
}
