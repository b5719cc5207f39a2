/*
 * Robolectric tests of the mail password-reset screen, with callback answers collected as strings
 * in the results list. The first test signs a registered player in on a TW game, then takes the
 * forget path from the already-signed-in screen to the find screen. There it confirms a wrong code
 * and then the mailed one, and checks the answers, that the screen finishes and that the locally
 * stored password is cleared. The second test opens the find screen directly and shows that the
 * progress dialog closes when a broadcast with stateCode 2 arrives.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.database.DbManager;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPFindActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void resetWithTheMailedCodeClearsTheStoredPassword() throws Exception {
        // The stub passport server needs a code sent to the address before it accepts the
        // registration, so the account exists before the SDK starts.
        PassportServer.get().register("ann@example.com", "ann-pw", PassportServer.get().sendCode("ann@example.com"));
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "btn_index_account_login");
        AGPAccountLoginActivity login = AgpHost.launch(AGPAccountLoginActivity.class);
        AgpHost.type(login, "et_accountlogin_username", "ann@example.com");
        AgpHost.type(login, "et_accountlogin_password", "ann-pw");
        AgpHost.click(login, "btn_accountlogin_submit");
        AgpHost.idle(results, 2);

        AGPAlreadyLoginActivity already = AgpHost.open(AGPAlreadyLoginActivity.class, null);
        AgpHost.click(already, "btn_alreadylogin_otheraccount");
        AgpHost.click(already, "ll_alreadylogin_egls");
        AgpHost.click(AgpHost.launch(AGPAccountLoginActivity.class), "btn_accountlogin_forget");
        AgpHost.click(AgpHost.launch(AGPForgetActivity.class), "ll_forget_email");
        AGPFindActivity find = AgpHost.launch(AGPFindActivity.class);
        AgpHost.type(find, "et_find_account", "ann@example.com");
        AgpHost.click(find, "asstv_find_verify");
        AgpHost.type(find, "et_find_verify", "1");
        AgpHost.click(find, "btn_find_confirm");
        AgpHost.idle(results, 3); // the login screen below must not take the answer as its own
        // Only a toast reports the wrong code; no entry reaches the results list for it.
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());

        // The code the stub server last mailed to this address replaces the wrong "1".
        AgpHost.type(find, "et_find_verify", PassportServer.get().lastCode("ann@example.com"));
        AgpHost.click(find, "btn_find_confirm");
        AgpHost.idle(results, 3);
        // The whole run leaves a single login entry after init, even though there was a sign-in
        // before the reset.
        assertEquals("[init 0, login 0 10001 1]", results.toString());
        assertTrue(find.isFinishing());
        // No further screen was queued to start when the find screen finished.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The local player row is looked up by the account name; after the reset its user_password
        // column holds an empty string.
        Cursor row = new DbManager(find).queryPlayer("user_account", "ann@example.com");
        assertTrue(row.moveToFirst());
        assertEquals("", row.getString(row.getColumnIndex("user_password")));
    }

    @Test
    public void aConnectionFailureReleasesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is built straight from an intent with isFindByEmail set, without AgpHost.init
        // or the login path.
        AGPFindActivity find = Robolectric.buildActivity(AGPFindActivity.class,
                new Intent(app, AGPFindActivity.class).putExtra("isFindByEmail", true)).setup().get();
        AgpHost.type(find, "et_find_account", "ann@example.com");
        AgpHost.type(find, "et_find_verify", "123456");
        AgpHost.click(find, "btn_find_confirm");
        // Confirming raises a dialog that stays open until an answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // setPackage keeps the broadcast inside the app; it carries the same action the SDK's
        // receiver listens on.
        app.sendBroadcast(new Intent("com.norlavex.platform.RECEIVER").putExtra("stateCode", 2).setPackage(app.getPackageName()));
        // The receiver only runs when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
