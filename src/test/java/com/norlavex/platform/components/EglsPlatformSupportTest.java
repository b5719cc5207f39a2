/*
 * Opens the exit dialog twice and checks that each button reports its choice.
 */
package com.norlavex.platform.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.norlavex.platform.EglsHost;
import com.norlavex.support.R;
import com.norlavex.support.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EglsPlatformSupportTest {

    @Test
    public void exitDialogReportsTheChosenButton() throws Exception {
        EglsHost host = EglsHost.start(Constants.ServerType.tw.ordinal());
        host.calls.clear();
        EglsPlatform.Support.exit(host.game);
        // The positive button records "exit true".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_egls_support_dialog_positive).performClick();
        EglsPlatform.Support.exit(host.game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The negative button records "exit false" and closes the dialog.
        dialog.findViewById(R.id.btn_egls_support_dialog_negative).performClick();
        assertEquals("[exit true, exit false]", host.calls.toString());
        assertFalse(dialog.isShowing());
    }
}
