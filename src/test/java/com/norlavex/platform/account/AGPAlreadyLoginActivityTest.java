package com.norlavex.platform.account;

import static org.junit.Assert.assertEquals;

import com.norlavex.platform.AgpHost;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPAlreadyLoginActivityTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void lastAccountOtherAccountAndClose() throws Exception {
        AgpHost.listen(results);
        AgpHost.init(Constants.ServerType.tw.ordinal(), results);
        AgpHost.click(AgpHost.open(AGPIndexActivity.class, null), "ll_index_quick_login");
        AgpHost.idle(results, 2);

        AgpHost.click(AgpHost.open(AGPAlreadyLoginActivity.class, null), "btn_alreadylogin_enter");
        AgpHost.idle(results, 3);
        AGPAlreadyLoginActivity already = AgpHost.open(AGPAlreadyLoginActivity.class, null);
        AgpHost.click(already, "btn_alreadylogin_otheraccount");
        AgpHost.click(already, "ll_alreadylogin_facebook");
        AgpHost.idle(results, 4);
        // Facebook again: the device's Facebook user signs in after the switch's sign-out, the same player
        already = AgpHost.open(AGPAlreadyLoginActivity.class, null);
        AgpHost.click(already, "btn_alreadylogin_otheraccount");
        AgpHost.click(already, "ll_alreadylogin_facebook");
        AgpHost.idle(results, 5);
        AgpHost.click(AgpHost.open(AGPAlreadyLoginActivity.class, null), "ib_head_close");
        assertEquals("[init 0, login 0 10001 0, login 0 10001 0, login 0 10002 4, login 0 10002 4, cancel]", results.toString());
    }
}
