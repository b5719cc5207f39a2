/*
 * Tests of the rules screen shown before sign-in when the agreement is not yet checked. Each of
 * disagree, close and agree finishes the screen and reports agreement false, false and true. After
 * that, the sign-in screen signs a guest in without showing the rules. With CR sign-in on outside
 * KR, the KR boxes show texts that finish loading after the screen has opened.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.EglsHost.click;
import static com.norlavex.platform.EglsHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsCheckRulesActivityTest {

    /** E2: the rules come before sign-in; disagree and close report false, agree opens sign-in. */
    @Test
    public void rulesComeFirstAndReportTheAnswer() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        // With the flag cleared, each eglsLogin puts the rules screen in front of sign-in.
        EglsPlatform.isCheckedAgreement = false;
        for (String button : new String[]{"btn_checkrules_disagree", "ib_checkrules_close", "btn_checkrules_agree"}) {
            EglsPlatform.Account.eglsLogin(host.game, 0);
            launch(EglsSignInActivity.class);
            EglsCheckRulesActivity rules = launch(EglsCheckRulesActivity.class);
            click(rules, button);
            assertTrue(rules.isFinishing());
            EglsHost.pause();
        }
        // profile and init come from starting the host; the three agreement answers follow in
        // button order.
        assertEquals("[profile 0, init 0, agreement false, agreement false, agreement true]", host.calls.toString());
        EglsSignInActivity signIn = launch(EglsSignInActivity.class);
        // The agree answer makes sign-in go straight through, giving a guest login.
        click(signIn, "iv_signin_confirm");
        assertEquals("login 0 0 Guest", host.await("login"));
    }

    /** With CR sign-in outside KR the KR boxes are shown: a text loaded after opening must appear in them. */
    @Test
    public void crRulesShowTheTextsLoadedOnTap() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        EglsHost.awaitTexts();
        EglsPlatform.isEnableCRSignIn = true;
        EglsPlatform.isCheckedAgreement = false;
        EglsPlatform.isCheckedPolicy = false;
        // Both texts read Loading when the screen opens, so the check below can only pass if the
        // views take up the text that arrives later.
        Settings.agreementText = Settings.policyText = "Loading";
        EglsPlatform.Account.eglsLogin(host.game, 0);
        launch(EglsSignInActivity.class);
        EglsCheckRulesActivity rules = launch(EglsCheckRulesActivity.class);
        // The boxes are tapped while the texts are still placeholders.
        click(rules, "ib_checkrules_agreement_kr", "ib_checkrules_policy_kr");
        EglsHost.awaitTexts();
        assertTrue(((TextView) rules.findViewById(R.id.tv_checkrules_agreement_kr)).getText().toString().startsWith("Terms of service."));
        assertTrue(((TextView) rules.findViewById(R.id.tv_checkrules_policy_kr)).getText().toString().startsWith("Privacy policy."));
        click(rules, "ib_checkrules_agreement_kr", "ib_checkrules_policy_kr");
        // After a second tap on both boxes, the latest call is agreement true.
        assertEquals("agreement true", host.calls.get(host.calls.size() - 1));
        // The CR flag is static and is set back so later tests see the normal rules screen.
        EglsPlatform.isEnableCRSignIn = false;
    }
}
