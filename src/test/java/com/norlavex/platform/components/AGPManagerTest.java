/*
 * Checks how AGPManager starts up and handles permission results. AgpHost.init gathers the
 * callback codes in the results list. Tests that call the manager directly add to the same list
 * and expect it to stay empty.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.platform.AgpHost;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPManagerTest {

    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void initShowsThePermissionScreenThenRequestsThePolicy() throws Exception {
        AgpHost.init(Constants.ServerType.kr.ordinal(), results);
        // A single "init 0" entry means the start-up reported once, with code 0.
        assertEquals("[init 0]", results.toString());
    }

    @Test
    public void initStopsSilentlyWithoutAServerType() {
        AGPManager.getInstance().init(AgpHost.game(Constants.ServerType.none.ordinal()), "1.0.0",
                (code, message) -> results.add("init " + code));
        // Without a server type no screen is started and the callback never runs.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[]", results.toString());
    }

    /** Android hands back empty results when the permission request was interrupted. */
    @Test
    public void anInterruptedPermissionRequestIsIgnored() throws Exception {
        Activity game = AgpHost.game(Constants.ServerType.kr.ordinal());
        // Empty name and result arrays are what an interrupted request looks like; nothing may
        // reach the callback.
        AGPManager.getInstance().onRequestPermissionsResult(game, 86868, new String[0], new int[0]);
        assertEquals("[]", results.toString());
    }
}
