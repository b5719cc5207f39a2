/*
 * Opens each operation screen in turn on a TW host: the five-star review, the Facebook join and
 * share page, and the LINE promotion. Each EglsPlatform.Social call leaves an
 * EglsOperationActivity for EglsHost.launch to start. Every callback appends a line to one shared
 * list. The final assertion checks the whole list in order: status 0 with the target link for
 * rate, join and LINE, and status 1 reaching the share callback when that screen is closed.
 */
package com.norlavex.platform.others;

import static org.junit.Assert.assertEquals;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsOperationActivityTest {

    @Test
    public void eachOperationScreenAnswersItsCallbacks() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        List<String> got = new ArrayList<>();

        EglsPlatform.Social.openFiveStarReview(host.game, (status, data) -> got.add("rate " + status + " " + data));
        EglsOperationActivity screen = EglsHost.launch(EglsOperationActivity.class);
        screen.findViewById(R.id.btn_operation_rate).performClick();
        // Tapping rate must also finish the screen.
        assertEquals(true, screen.isFinishing());

        EglsPlatform.Social.openFacebookOperation(host.game, true, true,
                (status, data) -> got.add("join " + status + " " + data), (status, data) -> got.add("share " + status));
        screen = EglsHost.launch(EglsOperationActivity.class);
        screen.findViewById(R.id.btn_operation_join).performClick();
        screen.findViewById(R.id.ib_operation_close).performClick();

        EglsPlatform.Social.openLINEPromotion(host.game, (status, data) -> got.add("line " + status + " " + data));
        // This screen is launched and tapped in one chain, with no reference kept.
        EglsHost.launch(EglsOperationActivity.class).findViewById(R.id.btn_operation_line).performClick();

        // The links in the expected text are built from the test package name.
        assertEquals("[rate 0 market://details?id=com.norlavex.platform,"
                + " join 0 https://www.facebook.com/com.norlavex.platform, share 1,"
                + " line 0 https://line.me/R/ti/p/@com.norlavex.platform]", got.toString());
    }
}
