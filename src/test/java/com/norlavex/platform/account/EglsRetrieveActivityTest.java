/*
 * Checks both ways of resetting a forgotten password against the passport stub. For a mobile
 * number, the test drives the retrieve screen. For a mail address, it drives the silent request
 * calls. Each path first sends a code and then refuses a wrong one. It then accepts the code the
 * stub last issued for that account. After the reset, the old password no longer signs in on the
 * stub. For the mobile path, the device's stored password is also checked.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.EglsAccountSteps.click;
import static com.norlavex.platform.account.EglsAccountSteps.elapse;
import static com.norlavex.platform.account.EglsAccountSteps.guestBound;
import static com.norlavex.platform.account.EglsAccountSteps.into;
import static com.norlavex.platform.account.EglsAccountSteps.settle;
import static com.norlavex.platform.account.EglsAccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.stubs.passport.PassportServer.Status;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsRetrieveActivityTest {

    @Test
    public void resetsAMobilePasswordWithTheCodeOnTheScreen() throws Exception {
        // Mobile sign-in is a static switch, so the finally block turns it back off and later
        // tests see the default.
        EglsPlatform.Config.setEnableMobileSignIn(true);
        try {
            EglsHost host = EglsAccountSteps.start(Constants.ServerType.tw.ordinal());
            // The account is stored with its area-code prefix, but the screen is given only the
            // local number.
            guestBound(host, "008860912345678", "pw12345");
            EglsRetrieveActivity retrieve = Robolectric.buildActivity(EglsRetrieveActivity.class).setup().get();
            click(retrieve, R.id.btn_retrieve_mobile);
            type(retrieve, R.id.et_retrieve_account, "912345678");
            // The verify button asks the stub for a code, and settle lets that request answer
            // before the code is typed.
            click(retrieve, R.id.asmstv_retrieve_verify);
            settle();
            type(retrieve, R.id.et_retrieve_verify, "000000");
            click(retrieve, R.id.btn_retrieve_confirm);
            settle();
            assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
            // A refused code keeps the screen open, so the same screen can take a second try.
            assertFalse(retrieve.isFinishing());

            // The real code is read back from the stub, keyed by the full prefixed number.
            type(retrieve, R.id.et_retrieve_verify, PassportServer.get().lastCode("008860912345678"));
            click(retrieve, R.id.btn_retrieve_confirm);
            settle();
            assertEquals("password reset", ShadowToast.getTextOfLatestToast());
            assertTrue(retrieve.isFinishing());
            // After a reset the device keeps an empty password for the account rather than the old
            // one.
            assertEquals("", storedPassword("008860912345678"));
            assertEquals(Status.WRONG_PASSWORD, PassportServer.get().login("008860912345678", "pw12345").status);
        } finally {
            EglsPlatform.Config.setEnableMobileSignIn(false);
        }
    }

    @Test
    public void resetsAMailPasswordSilently() throws Exception {
        EglsHost host = EglsAccountSteps.start(Constants.ServerType.tw.ordinal());
        guestBound(host, "ann@example.com", "pw12345");
        List<String> answers = new ArrayList<>();
        // Every callback adds a line to the same list, so their order is checked in one assertion
        // at the end.
        EglsPlatform.Account.pwdResetCaptchaLightly("ann@example.com", into(answers));
        settle();
        elapse();
        EglsPlatform.Account.pwdResetRequestLightly("ann@example.com", "000000", into(answers));
        settle();
        elapse();
        EglsPlatform.Account.pwdResetRequestLightly("ann@example.com", PassportServer.get().lastCode("ann@example.com"), into(answers));
        settle();
        // Each entry is status then message: 0 for the sent code, 2 for the refused code, 0 for
        // the reset.
        assertEquals("[0 verification code sent, 2 wrong verification code, 0 password reset]", answers.toString());
        assertEquals(Status.WRONG_PASSWORD, PassportServer.get().login("ann@example.com", "pw12345").status);
    }

    /** The password this device keeps for the account it signed in with. */
    private static String storedPassword(String account) {
        DatabaseManager dm = new DatabaseManager(RuntimeEnvironment.getApplication());
        // Rows are looked up by the encoded account, so a plain account string would not match.
        Cursor row = dm.queryPlayer("user_account", AppUtil.enCode(account));
        // When no row matches, the result is null, and the caller's assertEquals then fails.
        String password = row.moveToFirst() ? row.getString(row.getColumnIndex("user_password")) : null;
        row.close();
        dm.close();
        return password;
    }
}
