/*
 * Tests of the silent account calls on the stub passport server: no screen is used except where a
 * login mode shows one. Registration by mobile and by mail sends a code, and registering with that
 * code signs the new account in. Silent sign-ins are tried with a wrong and a right password and
 * with each channel id. Fast and auto login modes sign a guest in until a logout. The account
 * query, role info and enter call are checked on KR. Answers arrive as strings in host.calls, and
 * EglsHost.pause is called between requests.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.EglsAccountSteps.into;
import static com.norlavex.platform.account.EglsAccountSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatform.Account;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The silent account calls of EglsPlatform.Account and Support (no screen). */
@RunWith(RobolectricTestRunner.class)
public class EglsPlatformAccountTest {

    /** E3: the code goes to the mobile or mail, the register call with it signs the new account in. */
    @Test
    public void registersByMobileAndMailWithTheCodeSent() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        List<String> answers = new ArrayList<>();
        Account.mobileRegisterVerifyLightly("008860912345678", (status, message) -> answers.add(status + " " + message));
        EglsHost.pause();
        // The code is chosen to differ from the one sent: if the stub sent "000000", "111111" is
        // used, otherwise "000000".
        Account.mobileRegisterRequestLightly("008860912345678", "bob-pw", "000000".equals(PassportServer.get().lastCode("008860912345678")) ? "111111" : "000000");
        // A wrong code answers login 2 with no channel and no account.
        assertEquals("login 2 null null", host.await("login"));
        EglsHost.pause();
        Account.mobileRegisterRequestLightly("008860912345678", "bob-pw", PassportServer.get().lastCode("008860912345678"));
        // The stub's real code registers the number and signs it in through channel 1.
        assertEquals("login 0 1 008860912345678", host.await("login 0"));
        EglsHost.pause();
        Account.mailRegisterVerifyLightly("alice@example.com", (status, message) -> answers.add(status + " " + message));
        EglsHost.pause();
        Account.mailRegisterRequestLightly("alice@example.com", "alice-pw", PassportServer.get().lastCode("alice@example.com"));
        assertEquals("login 0 1 alice@example.com", host.await("login 0 1 alice"));
        // Both verify calls answered 0 through their callbacks.
        assertEquals("[0 verification code sent, 0 verification code sent]", answers.toString());
        assertTrue(PassportServer.get().login("alice@example.com", "alice-pw").status == PassportServer.Status.OK);
    }

    /** E4: mobile and mail with password (once wrong), each channel id, and "1" for the last account. */
    @Test
    public void signsInSilently() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        PassportServer server = PassportServer.get();
        server.register("alice@example.com", "alice-pw", server.sendCode("alice@example.com"));
        server.register("008860912345678", "bob-pw", server.sendCode("008860912345678"));
        Account.mailLoginLightly(host.game, "alice@example.com", "alice-wrong");
        // A wrong password answers login 2 on channel 1 with no account.
        assertEquals("login 2 1 null", host.await("login"));
        EglsHost.pause();
        Account.mailLoginLightly(host.game, "alice@example.com", "alice-pw");
        assertEquals("login 0 1 alice@example.com", host.await("login 0"));
        EglsHost.pause();
        // Earlier answers are dropped so the await sees the mobile sign-in.
        host.calls.clear();
        Account.mobileLoginLightly(host.game, "008860912345678", "bob-pw");
        assertEquals("login 0 1 008860912345678", host.await("login"));
        for (String channel : new String[]{"0", "2", "3", "4", "5", "6", "1"}) {
            EglsHost.pause();
            host.calls.clear();
            Account.channelLoginLightly(host.game, channel);
            // Each id is expected back as the channel, except "1", which expects "login 0 6 ".
            assertTrue(host.await("login").startsWith("login 0 " + (channel.equals("1") ? "6" : channel) + " "));
        }
    }

    /** E4 login modes and E5 logout: fast signs a guest in, auto the saved account, but not after a logout. */
    @Test
    public void loginModesSignInWithoutTheFormUntilLogout() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsPlatform.isCheckedAgreement = true;
        // Mode 2 and then mode 1 both sign a guest in and close the sign-in screen without any
        // input.
        for (int mode : new int[]{2, 1}) {
            Account.eglsLogin(host.game, mode);
            EglsSignInActivity screen = EglsHost.launch(EglsSignInActivity.class);
            assertEquals("login 0 0 Guest", host.await("login"));
            assertTrue(screen.isFinishing());
            host.calls.clear();
            EglsHost.pause();
        }
        Account.eglsLogout();
        // The SDK logout and the channel logout both run before auto mode is tried again.
        Account.channelLogoutLightly(null);
        EglsHost.pause();
        Account.eglsLogin(host.game, 1);
        EglsHost.click(EglsHost.launch(EglsSignInActivity.class), "ib_signin_close");
        // After the logout, auto mode shows the form, and closing it answers login 1.
        assertEquals("[login 1 null null]", host.calls.toString());
        // The login mode is static and is put back to 0 for later tests.
        EglsPlatform.setLoginMode(0);
    }

    /** E10: the account query with and without an account, the role info and the game's enter call. */
    @Test
    public void accountQueryRoleInfoAndAccountEnter() throws Exception {
        EglsHost host = EglsAccountSteps.start(Constants.ServerType.kr.ordinal());
        List<String> answers = new ArrayList<>();
        EglsPlatform.Support.accountQuery(into(answers));
        // With no account signed in, the query answers 2 with an empty JSON object.
        assertEquals("[2 {}]", answers.toString());

        EglsPlatform.Account.channelLoginLightly(host.game, "2");
        host.await("login 0");
        settle();
        Bundle role = new Bundle();
        role.putString("serverId", "s1");
        role.putString("roleId", "r9");
        role.putInt("roleLevel", 12);
        EglsPlatform.Support.setRoleInfo(role);
        // After setRoleInfo, the saved account's user id holds serverId and its channel id holds
        // roleId.
        assertEquals("s1", EglsPlatformHelper.getInstance().getSavedAccount().getUserId());
        assertEquals("r9", EglsPlatformHelper.getInstance().getSavedAccount().getChannelId());
        EglsPlatform.Account.onAccountEnter(host.game);
        assertFalse(EglsPlatform.isEnableOpenNaverCafeOnEnterGame); // the KR cafe opened once

        answers.clear();
        EglsPlatform.Support.accountQuery(into(answers));
        settle();
        assertEquals(1, answers.size());
        // The answer is "status JSON": the first two characters are "0 " and the rest parses as
        // the account object.
        JSONObject account = new JSONObject(answers.get(0).substring(2));
        assertEquals("0 ", answers.get(0).substring(0, 2));
        assertEquals(EglsNative.getUserId(), account.getString("eglsUid"));
        assertEquals(EglsNative.getUserToken(), account.getString("eglsToken"));
    }
}
