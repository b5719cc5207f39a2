/*
 * Checks that the agreement screen opens over the sign-in screen's register page and over the
 * guest bind form. In both cases the screen shows the loaded terms on a root whose background
 * alpha is 0, and finishes on close. The agreement flag is set first, and the texts are awaited
 * before any check reads them. A guest sign-in comes between the two parts, because the bind form
 * needs a signed-in player.
 */
package com.norlavex.platform.account;

import static com.norlavex.platform.EglsHost.click;
import static com.norlavex.platform.EglsHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsAgreementActivityTest {

    /** E16: the register page and the bind form open the loaded agreement over themselves; close ends it. */
    @Test
    public void registerPageAndBindFormShowTheAgreement() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        // The content check below needs the agreement text already loaded.
        EglsHost.awaitTexts();
        EglsPlatform.isCheckedAgreement = true;
        EglsPlatform.Account.eglsLogin(host.game, 0);
        Activity signIn = launch(EglsSignInActivity.class);
        // Each id is clicked in the given order, first the channel, then register, then the
        // agreement link.
        click(signIn, "btn_signin_channel", "btn_signin_register", "tv_signin_agreement2");
        readAndClose(launch(EglsAgreementActivity.class));

        EglsHost.pause();
        EglsPlatform.Account.channelLoginLightly(host.game, "0");
        // The guest sign-in has to succeed before eglsBind can open the bind form.
        assertEquals("login 0 0 Guest", host.await("login"));
        EglsPlatform.Account.eglsBind(host.game, 0);
        Activity bind = launch(EglsChannelBindActivity.class);
        click(bind, "ib_guestbind_egls", "tv_guestbind_agreement2");
        readAndClose(launch(EglsAgreementActivity.class));
    }

    private static void readAndClose(EglsAgreementActivity agreement) {
        assertTrue(((TextView) agreement.findViewById(R.id.tv_agreement_content)).getText().toString().startsWith("Terms of service."));
        // The root's ColorDrawable background is fully transparent, so the screen below stays
        // visible.
        assertEquals(0, ((ColorDrawable) agreement.findViewById(R.id.cl_agreement_root).getBackground()).getAlpha());
        click(agreement, "ib_agreement_close");
        assertTrue(agreement.isFinishing());
    }
}
