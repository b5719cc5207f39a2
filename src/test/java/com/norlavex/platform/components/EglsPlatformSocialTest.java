/*
 * Sends three kinds of share to each type from 1 to 7 and checks the share results the host
 * records. The expected string is built in the same loop.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlavex.platform.EglsHost;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsPlatformSocialTest {

    @Test
    public void shareGoesToEachChannelAndReportsBack() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        host.calls.clear();
        StringBuilder expected = new StringBuilder();
        for (int type = 1; type <= 7; type++) {
            // text only, image, link: Facebook (4) has no text share, 7 is no channel
            EglsPlatform.Social.channelShare(host.game, type, "Title", "Text", "", "", false);
            EglsPlatform.Social.channelShare(host.game, type, "Title", "Text", "http://img/1.png", "", false);
            EglsPlatform.Social.channelShare(host.game, type, "Title", "Text", "http://img/1.png", "http://link/1", true);
            // Types 1 to 6 each expect three lines, except 4, which expects two: 3+3+3+2+3+3 gives
            // 17 lines, and type 7 adds none.
            for (int i = type == 4 ? 1 : 0; i < 3 && type < 7; i++) {
                expected.append(expected.length() == 0 ? "" : ", ").append("share 0 ").append(type);
            }
        }
        // Share results are posted to the main looper and only appear in the calls after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + expected + "]", host.calls.toString());
    }
}
