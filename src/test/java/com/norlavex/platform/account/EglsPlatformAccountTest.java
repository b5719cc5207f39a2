package com.norlavex.platform.account;

import static com.norlavex.platform.account.EglsAccountSteps.into;
import static com.norlavex.platform.account.EglsAccountSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** EglsPlatform.Account and Support calls a game makes around a signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class EglsPlatformAccountTest {

    @Test
    public void accountQueryRoleInfoAndAccountEnter() throws Exception {
        EglsHost host = EglsAccountSteps.start(Constants.ServerType.kr.ordinal());
        List<String> answers = new ArrayList<>();
        EglsPlatform.Support.accountQuery(into(answers));
        assertEquals("[2 {}]", answers.toString());

        EglsPlatform.Account.channelLoginLightly(host.game, "2");
        host.await("login 0");
        settle();
        Bundle role = new Bundle();
        role.putString("serverId", "s1");
        role.putString("roleId", "r9");
        role.putInt("roleLevel", 12);
        EglsPlatform.Support.setRoleInfo(role);
        assertEquals("s1", EglsPlatformHelper.getInstance().getSavedAccount().getUserId());
        assertEquals("r9", EglsPlatformHelper.getInstance().getSavedAccount().getChannelId());
        EglsPlatform.Account.onAccountEnter(host.game);
        assertFalse(EglsPlatform.isEnableOpenNaverCafeOnEnterGame); // the KR cafe opened once

        answers.clear();
        EglsPlatform.Support.accountQuery(into(answers));
        settle();
        assertEquals(1, answers.size());
        JSONObject account = new JSONObject(answers.get(0).substring(2));
        assertEquals("0 ", answers.get(0).substring(0, 2));
        assertEquals(EglsNative.getUserId(), account.getString("eglsUid"));
        assertEquals(EglsNative.getUserToken(), account.getString("eglsToken"));
    }
}
