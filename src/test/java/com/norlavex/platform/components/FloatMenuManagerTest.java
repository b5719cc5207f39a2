/*
 * Drives the floating menu on a KR host with a signed-in guest. Showing and then hiding it leaves
 * no icon on the root. Showing it again and tapping the icon adds a FloatMenuView, whose first
 * four children are tapped in turn; each tap records the short class name of the activity it
 * starts, or "-" when it starts none. The fifth child logs out: the last host call must be
 * "logout" and the icon must be gone. The finally block turns the logout item off again because
 * the config is static and would carry into later tests.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.views.FloatIconView;
import com.norlavex.platform.views.FloatMenuView;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuManagerTest {

    @Test
    public void menuShowsAgainAfterAHideAndRunsEachItem() throws Exception {
        // KR: the menu has all five items (the Naver cafe one only there)
        EglsHost host = EglsHost.start(Constants.ServerType.kr.ordinal());
        EglsPlatform.Config.setEnableShowFloateMenu(true);
        EglsPlatform.Config.setEnableFloateMenuLogout(true);
        ClientConfig.setBindMode(0);
        try {
            host.signInGuest();
            ViewGroup root = ViewUtil.getRoot(host.game);
            EglsPlatform.Support.showFloateMenu(host.game);
            EglsPlatform.Support.hideFloateMenu(host.game);
            // After the hide, no direct child of the root is a FloatIconView.
            assertNull(child(root, FloatIconView.class));
            EglsPlatform.Support.showFloateMenu(host.game);
            child(root, FloatIconView.class).performClick();
            FloatMenuView menu = child(root, FloatMenuView.class);

            List<String> opened = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                menu.getChildAt(i).performClick();
                // getNextStartedActivity removes the intent it returns, so each tap sees only what
                // it started itself; the fourth item starts nothing and is recorded as "-".
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                opened.add(next == null ? "-" : next.getComponent().getShortClassName());
            }
            assertEquals("[.account.EglsChannelBindActivity, .account.EglsAgreementActivity,"
                    + " .account.EglsPolicyActivity, -]", opened.toString());
            menu.getChildAt(4).performClick();
            assertEquals("logout", host.calls.get(host.calls.size() - 1));
            assertNull(child(root, FloatIconView.class));
        } finally {
            // Only the logout flag is reset, and it is reset even when an assertion above fails.
            EglsPlatform.Config.setEnableFloateMenuLogout(false);
        }
    }

    /**
     * Scans only the root's direct children, not nested ones, and returns the first that is an
     * instance of type; returns null when none is, which the assertNull checks rely on.
     */
    private static <T extends View> T child(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }
}
