/*
 * Checks the "already logged in" screen. Enter logs the last account in again, and "other account"
 * can switch to Facebook. The close button and, after a failed auto login, the back key each
 * report a cancel to the game. Each step waits until the listener list grows by one, so the final
 * list shows the exact order of callbacks.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.natives.ShadowNativeManager;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPAlreadyLoginActivityTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void lastAccountOtherAccountAndClose() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        // Quick login as a guest gives "login 0 10001 0" after "init 0".
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "ll_index_quick_login");
        AgpHost.idle(results, 2);

        // Enter signs the same guest in again, adding a second identical login.
        AgpHost.click(AgpHost.open(AGPAlreadyLoginActivity.class, null), "btn_alreadylogin_enter");
        AgpHost.idle(results, 3);
        AGPAlreadyLoginActivity already = AgpHost.open(AGPAlreadyLoginActivity.class, null);
        AgpHost.click(already, "btn_alreadylogin_otheraccount");
        // Switching to Facebook gives a new uid, 10002, with login type 4.
        AgpHost.click(already, "ll_alreadylogin_facebook");
        AgpHost.idle(results, 4);
        // Facebook again: the device's Facebook user signs in after the switch's sign-out, the same player
        already = AgpHost.open(AGPAlreadyLoginActivity.class, null);
        AgpHost.click(already, "btn_alreadylogin_otheraccount");
        AgpHost.click(already, "ll_alreadylogin_facebook");
        // The second switch gives the same uid 10002 again, as the existing comment explains.
        AgpHost.idle(results, 5);
        // Closing without choosing an account reports a single cancel.
        AgpHost.click(AgpHost.open(AGPAlreadyLoginActivity.class, null), "ib_head_close");
        assertEquals("[init 0, login 0 10001 0, login 0 10001 0, login 0 10002 4, login 0 10002 4, cancel]", results.toString());
    }

    @Test
    public void backAfterAFailedAutoLoginCancels() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        AgpHost.guestLogin();
        AgpHost.idle(results, 2);
        // Resets the native stub so that no later login can succeed.
        ShadowNativeManager.reset(); // the connection to the passport server is lost

        Application app = RuntimeEnvironment.getApplication();
        // The extra opens the screen in auto-login mode, as the SDK does when it logs in by
        // itself.
        AGPAlreadyLoginActivity already = AgpHost.open(AGPAlreadyLoginActivity.class,
                new Intent(app, AGPAlreadyLoginActivity.class).putExtra("isEglsAutoLogin", true));
        // Sends the SDK's own receiver action with stateCode 2, the failed auto login in this
        // test's name, limited to this package.
        app.sendBroadcast(new Intent("com.norlavex.platform.RECEIVER").putExtra("stateCode", 2).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast no dialog may still be showing, so the back key goes to the
        // activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Calls onKeyDown directly, since Robolectric does not dispatch key presses to the
        // activity here.
        already.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(already.isFinishing());
        // Back after the failed auto login adds exactly one cancel and no further login.
        assertEquals("[init 0, login 0 10001 0, cancel]", results.toString());
    }
}
