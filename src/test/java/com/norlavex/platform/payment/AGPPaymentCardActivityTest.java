/*
 * Tests AGPPaymentCardActivity, the card-entry screen that the payment screen's carrier buttons
 * open. The first test reaches it from AGPPaymentActivity through AGPPaymentActivityTest's
 * helpers, submits a card and dismisses the result dialog. It then returns and checks the result
 * codes the card screen sets, and that the payment screen stays open and usable after receiving
 * the cancel. The second test starts the card screen directly and checks that a broadcast with
 * stateCode 2 closes its progress dialog.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norlavex.platform.AgpHost;
import com.norlavex.platform.components.PlatformConstants.FlowEvent;
import com.norlavex.platform.components.CustomDialog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.support.base.Constants.PayChannel;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPPaymentCardActivityTest {

    private final List<String> results = new ArrayList<>();

    @Test
    public void aCardWithoutBalanceEndsInTheResultDialogThenBackOnTheMethodList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AGPPaymentActivity payment = AGPPaymentActivityTest.pay(AGPPaymentActivityTest.game(PayChannel.EGLS, results),
                PayChannel.EGLS, "50").get();
        AgpHost.click(payment, "ib_payment_mobile");
        // The payment screen starts the card screen for a result; the same intent builds the card
        // screen here and is used later to deliver the result back.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        AGPPaymentCardActivity card = Robolectric.buildActivity(AGPPaymentCardActivity.class, started.intent).setup().get();
        ((EditText) card.findViewById(ResUtil.getId(card, "et_paymentcard_number"))).setText("1234567890123456");
        ((EditText) card.findViewById(ResUtil.getId(card, "et_paymentcard_password"))).setText("654321");
        AgpHost.click(card, "btn_paymentcard_submit");
        // The test waits until the latest dialog is the CustomDialog that shows the payment
        // result, not the progress dialog.
        AgpHost.idle(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        button(result.getWindow().getDecorView()).performClick();
        // Dismissing the result dialog sets MobilePayFailed but leaves the card screen open for
        // another try.
        assertEquals(FlowEvent.MobilePayFailed.ordinal(), shadowOf(card).getResultCode());
        assertFalse(card.isFinishing());
        // The order was created with the CARD_m channel at 50 even though the payment failed.
        assertEquals("[CARD_m gem_60 50]", AGPPaymentActivityTest.orders());

        AgpHost.click(card, "btn_paymentcard_return");
        assertEquals(FlowEvent.MobilePayCancel.ordinal(), shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
        // receiveResult feeds the cancel back to the payment screen, as Android would on return,
        // so the payment screen's own result handling runs.
        shadowOf(payment).receiveResult(started.intent, FlowEvent.MobilePayCancel.ordinal(), null);
        assertTrue(payment.findViewById(ResUtil.getId(payment, "ib_payment_mobile")).isClickable());
        assertFalse(payment.isFinishing());
        // Neither the failed card nor the cancel reached the pay listener; only the init entry is
        // present.
        assertEquals("[init 0]", results.toString());
    }

    @Test
    public void aConnectionFailureReleasesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NativeManager.loginQuick("device-1"); // a signed-in player; no answer comes back from here on
        // The extras are the ones the payment screen would pass, built by hand, so no payment
        // screen exists in this test.
        AGPPaymentCardActivity card = Robolectric.buildActivity(AGPPaymentCardActivity.class, new Intent(app, AGPPaymentCardActivity.class)
                .putExtra("operationCode", FlowEvent.MobilePay.ordinal()).putExtra("productId", "gem_60")
                .putExtra("amount", "50").putExtra("cpOrderInfo", "order-1")).setup().get();
        ((EditText) card.findViewById(ResUtil.getId(card, "et_paymentcard_number"))).setText("1234567890123456");
        ((EditText) card.findViewById(ResUtil.getId(card, "et_paymentcard_password"))).setText("654321");
        AgpHost.click(card, "btn_paymentcard_submit");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // setPackage limits the broadcast to this app, and the main looper is drained so the
        // receiver runs before the dialog is checked.
        app.sendBroadcast(new Intent("com.norlavex.platform.RECEIVER").putExtra("stateCode", 2).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The dialog's (only) button. */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        // The loop condition is false for a view that is not a ViewGroup, so leaf views that are
        // not buttons return null; the search is depth first and stops at the first button found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = button(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
