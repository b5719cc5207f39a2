/*
 * Bind tests on a TW game for a player first signed in as a guest with channel "0". One test binds
 * a mail on the bind screen, first with a code that is rejected and then with the mailed one.
 * Another binds a mobile number outside CN and checks that the area code on the label is the one
 * used. A third shows that multi-bind mode hides channels already bound. The last makes silent
 * bind calls, answered 0 or 3, then binds channel "3" and checks that signing in with it gives the
 * guest's user id. Static settings a test changes are set back at its end.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.EglsAccountSteps.click;
import static com.norlavex.platform.account.EglsAccountSteps.elapse;
import static com.norlavex.platform.account.EglsAccountSteps.into;
import static com.norlavex.platform.account.EglsAccountSteps.settle;
import static com.norlavex.platform.account.EglsAccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.usercenter.EglsUserCenterActivity;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.stubs.passport.PassportServer.Status;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsChannelBindActivityTest {

    /**
     * Set by each test, through the helper or directly, and read by its awaits and call checks.
     */
    private EglsHost host;

    /** A guest signs in on a TW game and opens the bind screen in the given bind mode. */
    private EglsChannelBindActivity guestOpensBindScreen(int bindMode) throws Exception {
        // EglsAccountSteps.start reopens ClientConfig.isCanOperate before starting, so a countdown
        // left over from an earlier test does not block these calls.
        host = EglsAccountSteps.start(Constants.ServerType.tw.ordinal());
        EglsPlatform.Account.channelLoginLightly(host.game, "0");
        host.await("login 0");
        EglsPlatform.Account.eglsBind(host.game, bindMode);
        return EglsHost.launch(EglsChannelBindActivity.class);
    }

    @Test
    public void guestBindsMailWithCodeOnTheBindScreen() throws Exception {
        EglsChannelBindActivity bind = guestOpensBindScreen(0);
        click(bind, R.id.ib_guestbind_egls);
        type(bind, R.id.et_guestbind_input1, "ann@example.com");
        click(bind, R.id.asmstv_guestbind_getverifycode);
        settle();
        type(bind, R.id.et_guestbind_input2, "000000");
        type(bind, R.id.et_guestbind_input3, "secret1");
        // Earlier answers are dropped so the comparison below sees only this confirm's answer.
        host.calls.clear();
        click(bind, R.id.btn_guestbind_confirm);
        settle();
        // This confirm is answered with bind 2 and the screen stays open for another try.
        assertEquals("[bind 2 1]", host.calls.toString());
        assertFalse(bind.isFinishing());

        // The code the stub server last sent to the address replaces the one typed before.
        type(bind, R.id.et_guestbind_input2, PassportServer.get().lastCode("ann@example.com"));
        click(bind, R.id.btn_guestbind_confirm);
        assertEquals("bind 0 1", host.await("bind 0"));
        assertTrue(bind.isFinishing());
        // The password typed on the bind form now signs the mail in on the stub server.
        assertEquals(Status.OK, PassportServer.get().login("ann@example.com", "secret1").status);
        // The guest is now an account: the user centre opens instead of the bind screen.
        EglsPlatform.Account.eglsUserCenter(host.game);
        EglsHost.launch(EglsUserCenterActivity.class);
    }

    @Test
    public void mobileBindOutsideCnUsesTheAreaCodeShown() throws Exception {
        // Both settings are static; the finally block restores them even when an assertion fails.
        EglsPlatform.Config.setEnableMobileSignIn(true);
        try {
            EglsChannelBindActivity bind = guestOpensBindScreen(0);
            click(bind, R.id.ib_guestbind_egls);
            click(bind, R.id.tv_guestbind_area_code);
            ListView codes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_popselector_list);
            // Picks the second entry of the area-code list.
            codes.performItemClick(null, 1, 1);
            // The player leaves the form and comes back: the label shows the first code again.
            click(bind, R.id.ib_guestbind_close);
            click(bind, R.id.ib_guestbind_egls);
            // After closing and reopening the form, the label is back to +886 even though another
            // entry was picked.
            assertEquals("+886", ((TextView) bind.findViewById(R.id.tv_guestbind_area_code)).getText().toString());
            type(bind, R.id.et_guestbind_input1, "0912345678");
            click(bind, R.id.asmstv_guestbind_getverifycode);
            settle();
            // The code is stored under "00886" plus the typed number, which shows the request used
            // the code on the label.
            type(bind, R.id.et_guestbind_input2, PassportServer.get().lastCode("008860912345678"));
            type(bind, R.id.et_guestbind_input3, "secret1");
            click(bind, R.id.btn_guestbind_confirm);
            assertEquals("bind 0 1", host.await("bind"));
        } finally {
            EglsPlatform.Config.setEnableMobileSignIn(false);
            Settings.selectedAreaCodeIndex = -1;
        }
    }

    @Test
    public void multiBindOffersTheChannelsNotBoundYet() throws Exception {
        // Bind mode 1 is the multi-bind mode this test checks.
        EglsChannelBindActivity bind = guestOpensBindScreen(1);
        click(bind, R.id.ib_guestbind_google);
        // The Google bind answers bind 0 2 and closes the screen.
        assertEquals("bind 0 2", host.await("bind"));
        assertTrue(bind.isFinishing());
        // Lets the bind finish before the screen is opened again.
        settle();

        host.calls.clear();
        EglsPlatform.Account.eglsBind(host.game, 1);
        bind = EglsHost.launch(EglsChannelBindActivity.class);
        // Google is now bound, so only the channels not yet bound, Facebook among them, stay
        // visible.
        assertEquals(View.GONE, bind.findViewById(R.id.ib_guestbind_google).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ib_guestbind_facebook).getVisibility());
        click(bind, R.id.ib_guestbind_close);
        // Closing without binding reports bind 1 null.
        assertEquals("[bind 1 null]", host.calls.toString());
        assertTrue(bind.isFinishing());
        // The bind mode is static, so it is put back to 0 for later tests.
        EglsPlatform.setBindMode(0);
    }

    @Test
    public void silentBindsReportZeroOrThreeAndBindTheUserThatSignsIn() throws Exception {
        host = EglsAccountSteps.start(Constants.ServerType.tw.ordinal());
        List<String> answers = new ArrayList<>();
        EglsPlatform.Account.channelLoginLightly(host.game, "0");
        host.await("login 0");
        // The guest's id is kept to compare after the later channel sign-in.
        String uid = EglsNative.getUserId();
        EglsPlatform.Account.mobileBindVerifyLightly("00886912345678", into(answers));
        settle();
        // The verify call answers through the callback alone, as "status message".
        assertEquals("[0 verification code sent]", answers.toString());
        EglsPlatform.Account.mobileBindRequestLightly("00886912345678", "pw12345", PassportServer.get().lastCode("00886912345678"));
        assertEquals("bind 0 1", host.await("bind"));
        assertEquals(Status.OK, PassportServer.get().login("00886912345678", "pw12345").status);

        // Another player holds this mail already.
        PassportServer.get().register("bo@example.com", "other1", PassportServer.get().sendCode("bo@example.com"));
        EglsPlatform.Account.mailBindVerifyLightly("bo@example.com", null);
        settle();
        host.calls.clear();
        EglsPlatform.Account.mailBindRequestLightLy("bo@example.com", "pw12345", PassportServer.get().lastCode("bo@example.com"));
        // The mail already belongs to another account, so the bind is answered with 3.
        assertEquals("bind 3 1", host.await("bind"));

        host.calls.clear();
        EglsPlatform.Account.channelBindLightly(host.game, "3");
        assertEquals("bind 0 3", host.await("bind"));
        settle();
        // Waits out the 1.5 s operation countdown so the next login is taken.
        elapse();
        EglsPlatform.Account.channelLoginLightly(host.game, "3");
        // Only the first nine characters are compared, "login 0 3", that is the status and the
        // channel.
        assertEquals("login 0 3", host.await("login").substring(0, 9));
        // Signing in with the bound channel reaches the same user the guest had.
        assertEquals(uid, EglsNative.getUserId());
    }
}
