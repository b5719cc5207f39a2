/*
 * Checks start-up: the profile step comes first, then init, and the settings are filled.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.platform.EglsHost;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsPlatformTest {

    @Test
    public void startUpAsksTheProfileAndReportsInit() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        assertEquals("[profile 0, init 0]", host.calls.toString());
        // The passport address points at the local stub, and four area-code entries are loaded.
        assertTrue(Settings.passportUrl.startsWith("127.0.0.1:"));
        assertEquals(4, Settings.areaCodeInfos.length);
    }
}
