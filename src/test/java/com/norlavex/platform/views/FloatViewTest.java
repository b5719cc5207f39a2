/*
 * Drives the floating icon end to end under Robolectric. A guest login and a game resume show the
 * icon, and touch events sent straight to its view drag it and open or close its menu. Menu clicks
 * are read back as started activities, and closing the game writes the icon's position to the
 * player properties file. Windows are found by walking every root view held by Robolectric's
 * window manager and matching a resource id by name, so a null from window means nothing with that
 * id is on screen. The steps share singleton state in OverlayManager and AGPManager, so each
 * assertion builds on the position and visibility the earlier steps left.
 */
package com.norlavex.platform.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norlavex.platform.account.AGPAgreementActivity;
import com.norlavex.platform.account.AGPIntelligenceActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.overlay.OverlayManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.Player;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * Collects what Player.guest records; the last assertion expects exactly the two entries init
     * 0 and login 0, so any further recorded call fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void theIconShowsAfterLoginMovesAndOpensItsMenu() throws Exception {
        // the icon keeps its windows in statics for the process; start as a new process would
        OverlayManager.getInstance().destroy(RuntimeEnvironment.getApplication());
        // Each name must be a static field of FloatView, since ReflectionHelpers.setStaticField
        // looks it up by name and throws when it is missing.
        for (String field : new String[]{"windowManager", "menuParams", "iconParams"}) {
            ReflectionHelpers.setStaticField(FloatView.class, field, null);
        }
        // pause and resume before there is an icon do nothing
        OverlayManager.getInstance().pause(RuntimeEnvironment.getApplication());
        OverlayManager.getInstance().resume(RuntimeEnvironment.getApplication());
        Player.guest(Constants.ServerType.kr.ordinal(), calls);
        // Comes after the guest login; the next lookup must find the icon, else window gives null
        // and getRootView throws.
        AGPManager.getInstance().onResume();
        View icon = window("floatview_main_imageview_icon");
        // The icon's root view carries the WindowManager.LayoutParams of its overlay window, whose
        // x and y are the window's position on screen.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();

        // drag from the icon past the top-left corner (it stops at the edge), then 90 right and 190 down
        drag(icon, at.x + 24, at.y + 24, 0, 0);
        // The first drag must leave the window at 0,0; this drag moves the pointer by 90 and 190,
        // so the expected 90,190 holds only if the first drag was stopped at the corner rather
        // than going negative.
        drag(icon, 10, 10, 100, 200);
        at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        // Comparing one joined string shows both coordinates in a failure message.
        assertEquals(90 + "," + 190, at.x + "," + at.y);

        // a tap opens the menu, the next tap closes it
        touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
        touch(icon, MotionEvent.ACTION_UP, 100, 200);
        // Kept so open can reach the menu's other entries through its root view.
        View menu = window("floatview_main_textview_usercenter");
        touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
        touch(icon, MotionEvent.ACTION_UP, 100, 200);
        assertNull(window("floatview_main_textview_usercenter"));

        // Reopens the menu, since each entry below is clicked on it.
        touch(icon, MotionEvent.ACTION_DOWN, 100, 200);
        touch(icon, MotionEvent.ACTION_UP, 100, 200);
        // open takes each started activity off Robolectric's queue, so the three checks see one
        // intent each, in click order.
        assertEquals(AGPAgreementActivity.class.getName(), open(menu, "floatview_main_textview_agreement"));
        assertEquals(AGPIntelligenceActivity.class.getName(), open(menu, "floatview_main_textview_op"));
        // the guest's account entry leads to binding, and the icon hides until the game resumes
        assertEquals(AGPBindAccountActivity.class.getName(), open(menu, "floatview_main_textview_usercenter"));
        assertNull(window("floatview_main_imageview_icon"));
        AGPManager.getInstance().onResume();
        at = (WindowManager.LayoutParams) window("floatview_main_imageview_icon").getRootView().getLayoutParams();
        // The position survives the hide and show, matching the one after the drags.
        assertEquals(90 + "," + 190, at.x + "," + at.y);
        // a disabled icon stays hidden when the overlay resumes
        OverlayManager.getInstance().setEnabled(false);
        OverlayManager.getInstance().pause(RuntimeEnvironment.getApplication());
        OverlayManager.getInstance().resume(RuntimeEnvironment.getApplication());
        View hidden = window("floatview_main_imageview_icon");
        // Re-enabling before the assertion restores the shared OverlayManager state even when the
        // assertion fails.
        OverlayManager.getInstance().setEnabled(true);
        assertNull(hidden);

        // onDestroy writes the position, which is read back here from the player properties file
        // under the keys left and top.
        AGPManager.getInstance().onDestroy();
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(AGPManager.getInstance().getPlayerPropFile())) {
            saved.load(in);
        }
        assertEquals("90,190", saved.getProperty("left") + "," + saved.getProperty("top"));
        assertEquals("[init 0, login 0]", calls.toString());
    }

    /** The window (icon or menu) that holds the view of this id name, or null when none is shown. */
    private static View window(String idName) {
        // Robolectric's shadow of the window manager lists every root view added and not yet
        // removed, icon and menu alike.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // ResUtil.getId maps the id name to its generated id for the view's context; the first
            // root holding that id wins.
            View found = root.findViewById(ResUtil.getId(root.getContext(), idName));
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private static String open(View menu, String idName) {
        menu.getRootView().findViewById(ResUtil.getId(menu.getContext(), idName)).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when the click
        // started nothing, which throws here instead of returning a name.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static void drag(View icon, int fromX, int fromY, int toX, int toY) {
        touch(icon, MotionEvent.ACTION_DOWN, fromX, fromY);
        // One move carries the whole displacement, from the down point straight to the end point.
        touch(icon, MotionEvent.ACTION_MOVE, toX, toY);
        touch(icon, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View icon, int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and coordinates change
        // between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        icon.dispatchTouchEvent(event);
        // Hands the event back to MotionEvent's pool once the view has handled it; it is not
        // touched again.
        event.recycle();
    }
}
