/*
 * Checks that the agreement screen picks its text from the configured server type and app id, and
 * that its close button finishes it.
 */
package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AGPAgreementActivityTest {

    /** The server type and app id (set by init from the game's meta-data) pick the text; close ends the screen. */
    @Test
    public void textFollowsTheServerTypeAndAppId() {
        // kr with app id 1001 uses the ko text.
        assertShown(AGPAgreementActivity.class, Constants.ServerType.kr, "1001", "egls_agp_agreement_text_ko");
        // The same server with app id 500 switches to the ko_zh2 text, so the app id matters as
        // well as the server.
        assertShown(AGPAgreementActivity.class, Constants.ServerType.kr, "500", "egls_agp_agreement_text_ko_zh2");
        // cn uses the general ui agreement text.
        assertShown(AGPAgreementActivity.class, Constants.ServerType.cn, "500", "egls_agp_ui_agreement_text");
    }

    static void assertShown(Class<? extends Activity> type, Constants.ServerType server, String appId, String text) {
        // Sets the config directly instead of going through init, so each case changes only these
        // two values.
        AGPManager.getInstance().getConfig().setServerType(server.ordinal());
        AGPManager.getInstance().getConfig().setAppId(appId);
        Activity screen = Robolectric.buildActivity(type).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the
        // string, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found,
                screen.getString(ResUtil.getStringId(screen, text)), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must show the text; the message names the screen, server and app id of
        // any failing case.
        assertEquals(type.getSimpleName() + " " + server + " " + appId, 1, found.size());
        screen.findViewById(ResUtil.getId(screen, "ib_head_close")).performClick();
        // Closing only asks the activity to finish; nothing needs the looper to run for this
        // check.
        assertTrue(screen.isFinishing());
    }
}
