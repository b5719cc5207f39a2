/*
 * Checks the account login screen. A wrong password brings the screen back with the username
 * filled in and locked, and the right password then logs in. The passport stub holds the account
 * beforehand, registered with a code the stub issued itself.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.norlavex.platform.AgpHost;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPAccountLoginActivityTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void wrongPasswordReopensTheFormPrefilledThenTheRightOneLogsIn() throws Exception {
        // Registers the account with the stub, using the code the stub itself sends for that
        // address.
        PassportServer.get().register("bob@example.com", "bob-pw", PassportServer.get().sendCode("bob@example.com"));
        AgpHost.listen(results);
        // On a first run the permission screen is answered and the service started; this adds
        // "init 0".
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "btn_index_account_login");
        AGPAccountLoginActivity login = AgpHost.launch(AGPAccountLoginActivity.class);
        AgpHost.type(login, "et_accountlogin_username", "bob@example.com");
        // Differs from the registered password, so the first submit has to fail.
        AgpHost.type(login, "et_accountlogin_password", "bob-pw1");
        AgpHost.click(login, "btn_accountlogin_submit");

        // After the failure the SDK must start a fresh login screen; launch fails the test if it
        // starts anything else.
        login = AgpHost.launch(AGPAccountLoginActivity.class);
        EditText user = login.findViewById(ResUtil.getId(login, "et_accountlogin_username"));
        assertEquals("bob@example.com", user.getText().toString());
        // The reopened form keeps the username and locks it, so only the password can be retyped.
        assertFalse(user.isEnabled());
        AgpHost.type(login, "et_accountlogin_password", "bob-pw");
        AgpHost.click(login, "btn_accountlogin_submit");
        // Waits until both the init result and the login result are in the list.
        AgpHost.idle(results, 2);
        // Exactly one login, with code 0, uid 10001 and login type 1; the wrong password added no
        // callback.
        assertEquals("[init 0, login 0 10001 1]", results.toString());
    }
}
