/*
 * Robolectric test that the user centre of a KR e-mail account fills each section from the
 * passport stub. The security part shows the e-mail with its bind button hidden, and the
 * recharge-record tab lists the orders made on the server beforehand. The mission and
 * recommendation tabs each list one entry from the stub.
 */
package com.norlavex.platform.usercenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.views.AGPHorizontalListView;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPUserCenterActivityTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void showsTheAccountItsRechargeRecordsMissionsAndRecommendations() throws Exception {
        Player.passport(Constants.ServerType.kr.ordinal(), "ann@example.com", calls);
        // two purchases the player made earlier
        String token = PassportServer.get().login("ann@example.com", Player.PASSWORD).token;
        PassportServer.get().createOrder(token, "gem60", "6", "GOOGLE");
        PassportServer.get().createOrder(token, "gem300", "30", "GOOGLE");

        AGPUserCenterActivity centre = Player.centre();
        assertEquals("ann@example.com", Player.text(centre, "tv_usercenter_security_bindemail"));
        // The account was registered with this e-mail, so there is nothing left to bind and the
        // button is gone.
        assertEquals(View.GONE, centre.findViewById(ResUtil.getId(centre, "ib_usercenter_security_bindemail")).getVisibility());

        AgpHost.click(centre, "asmstv_usercenter_rechargerecord");
        ListView records = centre.findViewById(ResUtil.getId(centre, "lv_usercenter_rechargerecord"));
        // The records adapter is only there once the order query answers, so the count is read
        // after it appears.
        AgpHost.idle(() -> null != records.getAdapter());
        assertEquals(2, records.getAdapter().getCount());

        AgpHost.click(centre, "ib_usercenter_mission");
        assertEquals(1, ((AGPHorizontalListView) centre.findViewById(ResUtil.getId(centre, "hlv_usercenter_mission"))).getAdapter().getCount());
        AgpHost.click(centre, "ib_usercenter_recommend");
        assertEquals(1, ((AGPHorizontalListView) centre.findViewById(ResUtil.getId(centre, "hlv_usercenter_recommend"))).getAdapter().getCount());
        // Browsing the tabs adds no listener call.
        assertEquals("[init 0, login 0]", calls.toString());
    }
}
