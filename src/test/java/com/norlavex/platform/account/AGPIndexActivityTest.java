/*
 * Tests of the index screen in three server regions, with game callbacks recorded in the results
 * list. On KR, the account login area stays hidden until both consent boxes are ticked, and a tick
 * given before closing the screen is not kept. On CN with overlay permission denied, WeChat login
 * reports a login and then asks through a CustomDialog to open the overlay settings; the screen
 * finishes once permission comes back granted. On US, a receiver ends the login token on the stub
 * server when the SDK broadcasts, and Google login yields tokenFailure instead of a login.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.components.CustomDialog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPIndexActivityTest {

    /**
     * Each test method gets a fresh list from its own instance.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void krGuestLoginWaitsForBothConsentsAndCloseCancels() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.kr.ordinal(), results);
        AGPIndexActivity index = AgpHost.open(AGPIndexActivity.class, null);
        AgpHost.click(index, "ib_index_agreement_check");
        AgpHost.click(index, "ib_head_close"); // a half-given consent is not kept

        index = AgpHost.open(AGPIndexActivity.class, null);
        AgpHost.idle(results, 2); // nothing reaches the game; the consent texts arrive
        // The login area is GONE while only one consent, or none, is given.
        assertEquals(View.GONE, view(index, "ll_index_account_login").getVisibility());
        // The left label shows the KR intelligence consent text, resolved by resource name at run
        // time.
        assertEquals(index.getString(ResUtil.getStringId(index, "egls_agp_intelligence_text_ko")),
                ((TextView) view(index, "tv_index_left")).getText().toString());
        AgpHost.click(index, "ib_index_agreement_check");
        AgpHost.click(index, "ib_index_intelligence_check");
        // Ticking the second box is what makes the area VISIBLE.
        assertEquals(View.VISIBLE, view(index, "ll_index_account_login").getVisibility());
        AgpHost.click(index, "ll_index_quick_login");
        AgpHost.idle(results, 3);
        // The cancel from closing the first screen comes before the quick login's answer.
        assertEquals("[init 0, cancel, login 0 10001 0]", results.toString());
        assertTrue(index.isFinishing());
    }

    @Test
    public void cnWeChatLoginAsksToDrawOverOtherAppsUntilAllowed() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.cn.ordinal(), results);
        // Overlay permission is denied before the screen opens, so the WeChat path has to ask for
        // it.
        ShadowSettings.setCanDrawOverlays(false);
        AGPIndexActivity index = AgpHost.open(AGPIndexActivity.class, null);
        AgpHost.click(index, "ll_index_channel_wechat");
        // This overload of idle runs until its condition holds, here until the latest dialog is a
        // CustomDialog.
        AgpHost.idle(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // The login has already been reported while the screen is still open and waiting for the
        // permission.
        assertEquals("[init 0, login 0 10001 2]", results.toString());
        assertFalse(index.isFinishing());

        // the player opens the settings from the SDK's question and allows it there
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), index.getString(ResUtil.getStringId(index, "egls_agp_dialog_text_2")));
        // The SDK starts the overlay settings for a result, so the answer must be delivered with
        // receiveResult.
        Intent settings = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The permission is granted before the result comes back, so the screen sees it allowed
        // and finishes.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(index).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(index.isFinishing());
    }

    /** The session ends on the server (signed out elsewhere) just as the SDK reads the account. */
    @Test
    public void googleLoginWithATokenThatDiesGivesTokenFailure() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.us.ordinal(), results);
        // With RECEIVER_NOT_EXPORTED the receiver still gets the app's own broadcasts on this
        // action; each one logs out whatever login token the native layer holds at that moment.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PassportServer.get().logout(NativeManager.getLoginToken());
            }
        }, new IntentFilter("com.norlavex.platform.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        AGPIndexActivity index = AgpHost.open(AGPIndexActivity.class, null);
        AgpHost.click(index, "ll_index_channel_googleplus");
        AgpHost.idle(results, 2);
        // Only tokenFailure follows init: no login reaches the game.
        assertEquals("[init 0, tokenFailure]", results.toString());
        // The progress dialog is dismissed and the index screen stays open for another attempt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(index.isFinishing());
    }

    /** Taps the button that shows this text. */
    private static void tap(View view, String text) {
        // The view itself is checked before its children, and the search does not stop at a match,
        // so every button in the tree with this exact text is clicked.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups,
        // which ends the recursion at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static View view(Activity screen, String idName) {
        // The id is looked up by resource name through ResUtil, so tests can name views by string.
        return screen.findViewById(ResUtil.getId(screen, idName));
    }
}
