package com.norlavex.platform.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.utils.ResUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Plays the player in the user-centre tests: inits the SDK, signs in as a guest or with a passport
 * account, types into fields and reads texts. The login listener's calls go to the given list.
 */
public final class Player {

    public static final String PASSWORD = "secret1";

    private Player() {
    }

    /** Inits the SDK on this server and taps quick (guest) login on the index screen. */
    public static void guest(int serverType, List<String> calls) throws InterruptedException {
        init(serverType, calls);
        index("ll_index_quick_login");
    }

    /** Logs in by tapping this entry of the index screen (quick, Google, ...). */
    public static void index(String idName) throws InterruptedException {
        ActivityController<AGPIndexActivity> index = Robolectric.buildActivity(AGPIndexActivity.class).setup();
        AgpHost.click(index.get(), idName);
        loggedIn(index);
    }

    /** Inits the SDK, registers the account with the passport server and logs in on the account screen. */
    public static void passport(int serverType, String account, List<String> calls) throws InterruptedException {
        init(serverType, calls);
        PassportServer.get().sendCode(account);
        PassportServer.get().register(account, PASSWORD, PassportServer.get().lastCode(account));
        ActivityController<AGPAccountLoginActivity> login = Robolectric.buildActivity(AGPAccountLoginActivity.class).setup();
        type(login.get(), "et_accountlogin_username", account);
        type(login.get(), "et_accountlogin_password", PASSWORD);
        AgpHost.click(login.get(), "btn_accountlogin_submit");
        loggedIn(login);
    }

    /** Opens the user centre of a passport account and waits until the account query filled it. */
    public static AGPUserCenterActivity centre() throws InterruptedException {
        AGPUserCenterActivity centre = Robolectric.buildActivity(AGPUserCenterActivity.class).setup().get();
        View security = centre.findViewById(ResUtil.getId(centre, "rl_usercenter_security"));
        AgpHost.idle(() -> security.isShown());
        return centre;
    }

    /** Taps the button and starts the screen it asked a result from, as Android would. */
    public static <T extends Activity> T openForResult(Activity from, String idName, Class<T> type) {
        AgpHost.click(from, idName);
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the closed screen's result back to the screen that started it, as Android would. */
    public static void returnResult(Activity from, Activity closed) {
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), null);
    }

    /** Types the text into the field that the screen looks up under this id name. */
    public static void type(Activity screen, String idName, String text) {
        ((EditText) screen.findViewById(ResUtil.getId(screen, idName))).setText(text);
    }

    /** The text of the view that the screen looks up under this id name. */
    public static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(ResUtil.getId(screen, idName))).getText().toString();
    }

    /** The column of the stored account row that the SDK last logged in. */
    public static String stored(String column) {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        Cursor last = db.queryPlayerWithLast();
        String value = last.moveToFirst() ? last.getString(last.getColumnIndex(column)) : null;
        last.close();
        db.close();
        return value;
    }

    /** The SDK's string of this name, as the player reads it. */
    public static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(ResUtil.getStringId(app, name));
    }

    private static void init(int serverType, final List<String> calls) throws InterruptedException {
        AGPManager.getInstance().setLoginListener(new AGPLoginProcessListener() {
            @Override
            public void onLoginProcess(int code, String token, String uid, String loginType) {
                calls.add("login " + code);
            }

            @Override
            public void onLoginCancel() {
                calls.add("cancel");
            }

            @Override
            public void onTokenFailure() {
                calls.add("tokenFailure");
            }
        });
        AgpHost.init(serverType, calls);
        // Android has shown the storage permission dialog that init asked for
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits until the login screen closed itself, then destroys it as Android would. */
    private static void loggedIn(ActivityController<? extends Activity> screen) throws InterruptedException {
        AgpHost.idle(() -> screen.get().isFinishing());
        screen.destroy();
    }
}
