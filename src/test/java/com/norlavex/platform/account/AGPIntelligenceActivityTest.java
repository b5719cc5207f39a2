/*
 * Checks through AGPAgreementActivityTest.assertShown that the KR intelligence screen picks its
 * text by app id: "1001" shows the plain Korean text and "8217" shows the zh2 variant.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.account.AGPAgreementActivityTest.assertShown;

import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AGPIntelligenceActivityTest {

    @Test
    public void textFollowsTheAppId() {
        assertShown(AGPIntelligenceActivity.class, Constants.ServerType.kr, "1001", "egls_agp_intelligence_text_ko");
        assertShown(AGPIntelligenceActivity.class, Constants.ServerType.kr, "8217", "egls_agp_intelligence_text_ko_zh2");
    }
}
