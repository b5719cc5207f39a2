/*
 * Drives the sign-in screen through its pages, just as a game would call it, and reads the results
 * from the calls the host records. Each test starts a host on a server type and opens the screen
 * with open(). It then clicks view ids in order, which moves from the first page to the channel
 * page and then to the form. EglsHost.await then waits for the login, token-failure or other line
 * the sign-in produces. The account stores and the passport stub carry state from one sign-in to
 * the next inside a test. That shared state is what lets the tests compare user ids across
 * sign-ins and restarts. Static platform flags are switched on for a test and set back at its end.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.EglsHost.click;
import static com.norlavex.platform.EglsHost.launch;
import static com.norlavex.platform.EglsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsSignInActivityTest {

    /** Opens the sign-in screen as the game does, with the rules already accepted. */
    private static EglsSignInActivity open(EglsHost host) {
        // Pausing first, then clearing the recorded calls, keeps callbacks from earlier steps out
        // of the lines this attempt awaits.
        EglsHost.pause();
        host.calls.clear();
        // Marks the agreement as accepted, so the screen opens at its sign-in page instead of the
        // agreement.
        EglsPlatform.isCheckedAgreement = true;
        EglsPlatform.Account.eglsLogin(host.game, 0);
        return launch(EglsSignInActivity.class);
    }

    private static String text(EglsSignInActivity screen, int id) {
        // Reads the shown text of a view by id, used to check what the screen kept or rewrote in a
        // field.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** E2: guest on the first page, then each third-party button of the channel page, then close. */
    @Test
    public void signsInAsGuestAndWithEachChannelButton() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        // Both channels are hidden unless these static flags are set; they are cleared again at
        // the end of the test.
        EglsPlatform.isEnableCRSignIn = EglsPlatform.isEnableLineSignIn = true;
        click(open(host), "iv_signin_confirm");
        assertEquals("login 0 0 Guest", host.await("login"));
        // Pairs each button id with the channel number its login line must carry right after
        // status 0.
        String[][] buttons = {{"ib_signin_google", "2"}, {"ib_signin_facebook", "3"}, {"ib_signin_cr", "6"},
                {"ib_signin_line", "8"}, {"ib_signin_wechat", "4"}, {"ib_signin_qq", "5"}};
        for (String[] button : buttons) {
            if (button[1].equals("4")) { // WeChat and QQ are the buttons of a game on the CN server
                EglsPlatform.release(host.game);
                host = EglsHost.start(Constants.ServerType.cn.ordinal());
            }
            EglsSignInActivity screen = open(host);
            click(screen, "btn_signin_channel", button[0]);
            // The recorded line must start with status 0 and that button's channel number; the
            // screen closes after each sign-in.
            assertTrue(host.await("login").startsWith("login 0 " + button[1] + " "));
            assertTrue(screen.isFinishing());
        }
        click(open(host), "ib_signin_close");
        // Open() cleared the calls, so the close button leaves exactly one line, with status 1 and
        // no channel or name.
        assertEquals("[login 1 null null]", host.calls.toString());
        EglsPlatform.isEnableCRSignIn = EglsPlatform.isEnableLineSignIn = false;
    }

    /** E2: account and password (empty, wrong, right) for two accounts, then the stored-player list. */
    @Test
    public void signsInWithAccountAndPasswordAndFromTheStoredList() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        PassportServer server = PassportServer.get();
        // sendCode returns the code that register needs, so both accounts exist on the stub before
        // the screen opens.
        server.register("alice@example.com", "alice-pw", server.sendCode("alice@example.com"));
        server.register("bob@example.com", "bob-pw", server.sendCode("bob@example.com"));
        EglsSignInActivity screen = open(host);
        click(screen, "btn_signin_channel");
        type(screen, "et_signin_input1", "alice@example.com");
        click(screen, "iv_signin_confirm");
        // An empty password is refused on the screen with a toast; no login line is awaited for
        // it.
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        type(screen, "et_signin_input3", "alice-wrong");
        click(screen, "iv_signin_confirm");
        // A wrong password reports status 2 on channel 1, and the typed account stays in the field
        // for the retry.
        assertEquals("login 2 1 null", host.await("login"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("alice@example.com", text(screen, R.id.et_signin_input1));
        type(screen, "et_signin_input3", "alice-pw");
        click(screen, "iv_signin_confirm");
        // Awaiting "login 0" skips the earlier failed line and waits for the successful sign-in.
        assertEquals("login 0 1 alice@example.com", host.await("login 0"));

        screen = open(host);
        // The add button opens an empty form, so a second account can be signed in alongside the
        // first.
        click(screen, "btn_signin_channel", "ib_signin_egls", "btn_signin_add");
        type(screen, "et_signin_input1", "bob@example.com");
        type(screen, "et_signin_input3", "bob-pw");
        click(screen, "iv_signin_confirm");
        assertEquals("login 0 1 bob@example.com", host.await("login"));

        screen = open(host);
        click(screen, "btn_signin_channel", "ib_signin_egls");
        ListView list = screen.findViewById(R.id.lv_signin_list);
        // Robolectric builds no list rows until populateItems; after it, there are two rows, one
        // for each signed-in account.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // The first stored row is alice, and clicking it signs her in without the form.
        shadowOf(list).performItemClick(0);
        assertEquals("login 0 1 alice@example.com", host.await("login"));
    }

    /** E3 on the screen: a mobile number and a mail address get a code; a wrong code is refused and cleared. */
    @Test
    public void registersWithTheCodeSent() throws Exception {
        EglsPlatform.Config.setEnableMobileSignIn(true);
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsSignInActivity screen = open(host);
        click(screen, "btn_signin_channel", "btn_signin_register");
        type(screen, "et_signin_input1", "912345678");
        click(screen, "asmstv_signin_getverifycode");
        EglsHost.pause();
        // The local number gets a leading 0 once a code is requested, while the stub keys the code
        // by the full 00886 number.
        assertEquals("0912345678", text(screen, R.id.et_signin_input1));
        String code = PassportServer.get().lastCode("008860912345678");
        // Picks a wrong code that can never equal the real one, whatever the stub issued.
        type(screen, "et_signin_input2", code.equals("000000") ? "111111" : "000000");
        type(screen, "et_signin_input3", "bob-pw");
        click(screen, "iv_signin_confirm");
        assertEquals("login 2 null null", host.await("login"));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // A refused code empties the code field, so the right code is typed into a blank field.
        assertEquals("", text(screen, R.id.et_signin_input2));
        type(screen, "et_signin_input2", code);
        click(screen, "iv_signin_confirm");
        assertEquals("login 0 1 008860912345678", host.await("login 0"));

        screen = open(host);
        // The second registration uses the same form with a mail address and its own code.
        click(screen, "btn_signin_register");
        type(screen, "et_signin_input1", "alice@example.com");
        click(screen, "asmstv_signin_getverifycode");
        EglsHost.pause();
        type(screen, "et_signin_input2", PassportServer.get().lastCode("alice@example.com"));
        type(screen, "et_signin_input3", "alice-pw");
        click(screen, "iv_signin_confirm");
        assertEquals("login 0 1 alice@example.com", host.await("login"));
        EglsPlatform.Config.setEnableMobileSignIn(false);
    }

    /** E4: the account saved by a LINE sign-in comes back on the next start and signs in as the same user. */
    @Test
    public void nextStartSignsTheSavedAccountInAgain() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsPlatform.isEnableLineSignIn = true;
        click(open(host), "btn_signin_register");
        // With LINE enabled, the register button on the first page signs in through LINE, channel
        // 8.
        assertTrue(host.await("login").startsWith("login 0 8 line user"));
        String uid = EglsNative.getUserId();
        // Releasing the game and starting again reads the account saved by the LINE sign-in.
        EglsPlatform.release(host.game);

        host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsSignInActivity screen = open(host);
        // The first page shows the saved nickname, and confirming signs that same user in again.
        assertTrue(text(screen, R.id.tv_signin_nickname).startsWith("line user"));
        click(screen, "iv_signin_confirm");
        assertTrue(host.await("login").startsWith("login 0 8 line user"));
        assertEquals(uid, EglsNative.getUserId());
        EglsPlatform.isEnableLineSignIn = false;
    }

    /** Switch account: on the account page of the form, bob with this password. */
    private static EglsSignInActivity switchToBob(EglsHost host, String password) {
        // The switch call opens the sign-in screen; the clicks then reach the account form and
        // submit bob's password.
        EglsPlatform.Account.eglsSwitch(host.game);
        EglsSignInActivity screen = launch(EglsSignInActivity.class);
        click(screen, "btn_signin_channel", "ib_signin_egls");
        type(screen, "et_signin_input1", "bob@example.com");
        type(screen, "et_signin_input3", password);
        click(screen, "iv_signin_confirm");
        return screen;
    }

    /** E5: switch shows the form even in auto mode; a wrong password, close, then the right one. */
    @Test
    public void switchSignsAnotherAccountIn() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        PassportServer.get().register("bob@example.com", "bob-pw", PassportServer.get().sendCode("bob@example.com"));
        // Mode 1 is the auto mode under test, and mode 0 is set back at the end.
        EglsPlatform.setLoginMode(1);
        EglsPlatform.Account.channelLoginLightly(host.game, "0");
        assertEquals("login 0 0 Guest", host.await("login"));
        host.calls.clear();
        EglsSignInActivity screen = switchToBob(host, "bob-wrong");
        // The form is shown even in auto mode, because the switch needs a choice from the player.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_signin_root).getVisibility());
        assertEquals("login 2 1 null", host.await("login"));
        // The close button is pressed once for each page opened, stepping back to the first page
        // and then closing it.
        click(screen, "ib_signin_close", "ib_signin_close", "ib_signin_close");
        // the failed attempt is over: a later account query answers the query, it is no sign-in
        List<String> answers = new ArrayList<>();
        EglsPlatform.Support.accountQuery((status, message) -> answers.add(status + " " + message));
        EglsHost.pause();
        // The query's answer goes to its own callback, so the recorded calls hold only the failed
        // login and the close.
        assertEquals("[login 2 1 null, login 1 null null]", host.calls.toString());
        assertTrue(answers.get(0).startsWith("0 {\"eglsUid\""));

        switchToBob(host, "bob-pw");
        assertEquals("login 0 1 bob@example.com", host.await("login 0"));
        EglsPlatform.setLoginMode(0);
    }

    /** E2 on a KR game with GamePlus: the number typed is the member; two numbers are two players. */
    @Test
    public void gamePlusSignsInTheMemberOfTheNumberTyped() throws Exception {
        EglsPlatform.Config.setEnableGamePlusSignIn(true);
        EglsHost host = EglsHost.start(Constants.ServerType.kr.ordinal());
        EglsPlatform.isCheckedPolicy = true;
        List<String> uids = new ArrayList<>();
        // The first and third numbers are the same, so the third sign-in must return the first
        // user id.
        for (String number : new String[]{"12345678", "87654321", "12345678"}) {
            EglsSignInActivity screen = open(host);
            type(screen, "et_signin_input1", number);
            click(screen, "iv_signin_confirm");
            assertEquals("login 0 9 Gameplus Player", host.await("login"));
            // Every number signs in on channel 9 under the same name, so only the user id tells
            // the members apart.
            uids.add(EglsNative.getUserId());
        }
        assertNotEquals(uids.get(0), uids.get(1));
        assertEquals(uids.get(0), uids.get(2));
        EglsPlatform.Config.setEnableGamePlusSignIn(false);
        EglsPlatform.isCheckedPolicy = false;
    }

    /**
     * E2: the same channel button twice is the same player; a stored Crunchyroll sign-in whose expiry
     * has passed is refused, ends as onHandleTokenFailure and ends the attempt; the next try signs in afresh.
     */
    @Test
    public void expiredChannelSignInEndsInTokenFailure() throws Exception {
        EglsPlatform.isEnableCRSignIn = true;
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        click(open(host), "btn_signin_channel", "ib_signin_cr");
        // Channel 6 signs in twice, and the second sign-in must yield the same user id.
        assertTrue(host.await("login").startsWith("login 0 6 "));
        String uid = EglsNative.getUserId();
        click(open(host), "btn_signin_channel", "ib_signin_cr");
        assertTrue(host.await("login").startsWith("login 0 6 "));
        assertEquals(uid, EglsNative.getUserId());
        EglsPlatform.release(host.game);

        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("info_agp.db", 0, null);
        // Sets extra_4 on every stored player to one minute before now in seconds, the expiry the
        // next sign-in checks.
        db.execSQL("UPDATE PLAYER SET extra_4 = ?", new Object[]{String.valueOf(System.currentTimeMillis() / 1000 - 60)});
        db.close();
        host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsSignInActivity screen = open(host);
        click(screen, "iv_signin_confirm");
        // The expired sign-in ends in tokenFailure instead of a login line.
        assertEquals("tokenFailure", host.await("tokenFailure"));
        List<String> answers = new ArrayList<>();
        EglsPlatform.Support.accountQuery((status, message) -> answers.add(status + " " + message));
        EglsHost.pause();
        // Only tokenFailure was recorded, so the attempt ended and the account query does not
        // count as a sign-in.
        assertEquals("[tokenFailure]", host.calls.toString());
        assertTrue(answers.get(0).startsWith("0 {\"eglsUid\""));

        // A fresh try signs in on channel 6 again and gets back the user id from before the
        // expiry.
        click(open(host), "iv_signin_confirm");
        assertTrue(host.await("login").startsWith("login 0 6 "));
        assertEquals(uid, EglsNative.getUserId());
        EglsPlatform.isEnableCRSignIn = false;
    }
}
