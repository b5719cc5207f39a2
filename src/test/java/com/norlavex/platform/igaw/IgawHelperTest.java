/*
 * Initialises the SDK on a KR host with IGAW app and hash keys in its metadata bundle, then fires
 * three IgawHelper events. After each one it checks the text IgawAdbrix.lastEvent reports: a
 * retention event with the level, a retention event for the shop visit, and a purchase carrying
 * id, name, category, price, quantity, a KR_KRW currency tag and the game's order info.
 */
package com.norlavex.platform.igaw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.igaworks.adbrix.IgawAdbrix;
import com.norlavex.platform.AgpHost;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IgawHelperTest {

    /**
     * Collects the result strings that AgpHost.init is given to record.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void theGamesEventsReachIgawWithItsValues() throws Exception {
        Bundle meta = new Bundle();
        meta.putInt("igaworks_app_key", 123456);
        meta.putString("igaworks_hash_key", "hash");
        Activity game = AgpHost.init(Constants.ServerType.kr.ordinal(), meta, results);
        IgawHelper igaw = AGPManager.getInstance().getIgawHelper();
        igaw.eventIgawRoleLevelUp(12);
        assertEquals("retention level 12", IgawAdbrix.lastEvent());
        igaw.eventIgawVisitShop();
        assertEquals("retention visit_shop", IgawAdbrix.lastEvent());
        igaw.eventIgawPurchase(game, "gem_60", "60 gems", "gems", 6.0, 2, "cp-order-1");
        // Worked example: a price of 6.0 with quantity 2 is reported as "6.0 x2", and the currency
        // is KR_KRW on this KR host.
        assertEquals("purchase gem_60 60 gems gems 6.0 x2 KR_KRW order cp-order-1", IgawAdbrix.lastEvent());
    }
}
