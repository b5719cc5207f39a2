/*
 * Tests EglsPurchaseActivity on a TW host, with an SDKPurchaseHandler that records start, finish,
 * cancel and error calls in host.calls and finishes the screen when asked to close. The game
 * helper can sign a guest in and then clears the calls; pay launches the screen the SDK started
 * and waits for a given call; until pumps the main looper; lastOrder reads the newest server
 * order. The tests cover a Google Play purchase ending cancelled, how the channel follows
 * Settings.eglsPayChannel and then the flag argument, the EGLS-mode choices on the screen, and the
 * checks that refuse an order before or after the screen opens.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Constants.PayChannel;
import com.norlavex.support.base.Constants.ServerType;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.interfaces.SDKPurchaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EglsPurchaseActivityTest {

    /**
     * Set by game(), which each test calls first; the handler and pay() both read it.
     */
    private EglsHost host;

    /** A signed-in guest on a TW game; the purchase handler records its calls and closes the screen as asked. */
    private Activity game(boolean signIn) throws Exception {
        // This flag is set before the host starts, so the start sees it.
        ClientConfig.isCanOperate = true;
        host = EglsHost.start(ServerType.tw.ordinal());
        EglsSupport.getInstance().setSDKPurchaseHandler(new SDKPurchaseHandler() {
            public void onStart() {
                host.calls.add("start");
            }

            // Whether the screen finishes depends on the close argument; the isFinishing
            // assertions below rely on this.
            public void onFinish(Activity a, boolean close) {
                host.calls.add("finish");
                if (close) a.finish();
            }

            public void onCancel(Activity a, boolean close) {
                host.calls.add("cancel");
                if (close) a.finish();
            }

            public void onError(Activity a, boolean close, String message, boolean show) {
                host.calls.add("error " + message);
                if (close) a.finish();
            }
        });
        if (signIn) {
            EglsPlatform.Account.channelLoginLightly(host.game, "0");
            host.await("login 0");
        }
        // Cleared after any sign-in, so only purchase calls remain in the list.
        host.calls.clear();
        return host.game;
    }

    /** Opens the screen the SDK started and waits for the handler call starting with end. */
    private EglsPurchaseActivity pay(String end) throws Exception {
        EglsPurchaseActivity screen = EglsHost.launch(EglsPurchaseActivity.class);
        // The screen is launched before the wait so that it can run and produce the handler call.
        host.await(end);
        return screen;
    }

    /** Runs the main looper until done holds (or about three seconds pass). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Worked example: at most 150 rounds of 20 ms is about three seconds. The loop returns
        // quietly on timeout, which is why callers assert afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private PassportServer.Order lastOrder() {
        // Queries the server again on each call and fails with an exception when the player has no
        // order.
        List<PassportServer.Order> orders = PassportServer.get().orders(EglsNative.getUserToken());
        return orders.get(orders.size() - 1);
    }

    @Test
    public void purchaseOnGooglePlayEndsCancelledUnpaid() throws Exception {
        Activity game = game(true);
        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "30", "TWD", 1);
        EglsPurchaseActivity screen = pay("cancel");
        assertEquals("[start, cancel]", host.calls.toString());
        assertTrue(screen.isFinishing());
        assertEquals("gem_100 30 GOOGLE", lastOrder().productId + " " + lastOrder().amount + " " + lastOrder().channel);
    }

    @Test
    public void channelFollowsPayChannelSettingThenFlag() throws Exception {
        Activity game = game(true);
        String[] orders = {"MYCARD", "ONESTORE", "GASH", "ADYEN"};
        for (int i = 0; i < orders.length; i++) {
            // Worked example: the channel is MyCard.ordinal() plus i, so i = 1 selects the next
            // constant and the order channel ONESTORE; the list relies on these four constants
            // being consecutive in PayChannel.
            Settings.eglsPayChannel = PayChannel.MyCard.ordinal() + i;
            host.calls.clear();
            EglsPlatform.Payment.channelPurchaseLightly(game, "gem_100", "100 Gems", "30", "TWD", 2);
            assertTrue(pay("cancel").isFinishing());
            // Channel and calls are joined into one string, e.g. "MYCARD [start, cancel]".
            assertEquals(orders[i] + " [start, cancel]", lastOrder().channel + " " + host.calls);
        }

        // Flags 1 to 3 open the MyCard web, ECPay and EBPay pages whatever the setting says.
        Action.Step[] pages = {Action.Step.MYCARD_WEB_PAY, Action.Step.EC_WEB_PAY, Action.Step.EB_WEB_PAY};
        for (int flag = 1; flag <= 3; flag++) {
            EglsPlatformHelper.getInstance().openPurchaseActivity(game, "30", "gem_100", "100 Gems", "", "inapp", flag);
            EglsPurchaseActivity screen = EglsHost.launch(EglsPurchaseActivity.class);
            // Waits until the screen finishes, then checks the browser intent it left queued.
            until(screen::isFinishing);
            assertTrue(screen.isFinishing());
            Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AGPBrowserAcitivity.class.getName(), web.getComponent().getClassName());
            // pages is indexed by flag - 1, so flag 1 expects MYCARD_WEB_PAY as the clientAction
            // ordinal.
            assertEquals(pages[flag - 1].ordinal(), web.getIntExtra("clientAction", -1));
        }

        // EGLS pay mode: the player picks Alipay, WeChat Pay or a carrier card on the screen.
        Settings.eglsPayChannel = PayChannel.EGLS.ordinal();
        ClientConfig.isEnableAliPay = true;
        ClientConfig.isEnableWeChatPay = true;
        host.calls.clear();
        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "30", "TWD");
        EglsPurchaseActivity screen = EglsHost.launch(EglsPurchaseActivity.class);
        screen.findViewById(R.id.ib_pay_alipay).performClick();
        // The Alipay tap ends in an error call whose message appears in the assertion below; the
        // WeChat tap ends in cancel.
        host.await("error");
        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "30", "TWD");
        EglsHost.launch(EglsPurchaseActivity.class).findViewById(R.id.ib_pay_wechat).performClick();
        host.await("cancel");
        assertEquals("[start, error Ali Pay Result Error(6001), start, cancel]", host.calls.toString());

        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "30", "TWD");
        screen = EglsHost.launch(EglsPurchaseActivity.class);
        // The carrier-card path: the mobile button brings up number and password fields on the
        // same screen.
        screen.findViewById(R.id.ib_pay_mobile).performClick();
        ((EditText) screen.findViewById(R.id.et_pay_number)).setText("1234567890");
        ((EditText) screen.findViewById(R.id.et_pay_password)).setText("0000");
        screen.findViewById(R.id.btn_pay_submit).performClick();
        // Submitting creates a CARD_m order for 30 and shows a dialog, which the test waits for.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("gem_100 30 CARD_m", lastOrder().productId + " " + lastOrder().amount + " " + lastOrder().channel);
        screen.findViewById(R.id.ib_pay_close).performClick();
        // Closing from the card form puts the screen back on its first title instead of ending the
        // purchase.
        assertEquals(screen.getString(R.string.egls_agp_payment_text_1), ((TextView) screen.findViewById(R.id.tv_pay_title)).getText().toString());
    }

    @Test
    public void orderChecksRefuseBeforeTheScreenAndReportTheServersRefusal() throws Exception {
        Activity game = game(false);
        // Without a signed-in player this is refused with the tip_78 toast, and no screen opens.
        EglsPlatform.Payment.eglsPurchase(game, "gem_100", "100 Gems", "30", "TWD", 1);
        assertEquals(game.getString(R.string.egls_agp_sys_tip_78), ShadowToast.getTextOfLatestToast());
        EglsPlatform.Account.channelLoginLightly(game, "0");
        host.await("login 0");
        // The four refused inputs are an empty product id, an empty name, an amount of "0" and an
        // amount with text after the number; each gives the tip_45 toast.
        String[][] bad = {{"", "100 Gems", "30"}, {"gem_100", "", "30"}, {"gem_100", "100 Gems", "0"}, {"gem_100", "100 Gems", "30 TWD"}};
        for (String[] input : bad) {
            ShadowToast.reset();
            EglsPlatform.Payment.eglsPurchase(game, input[0], input[1], input[2], "TWD", 1);
            assertEquals(game.getString(R.string.egls_agp_sys_tip_45), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused purchases, including the first one made before sign-in, started an
        // activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The server refuses the order: the handler gets its message, for the EBPay page too.
        PassportServer.get().logout(EglsNative.getUserToken());
        host.calls.clear();
        EglsPlatformHelper.getInstance().openPurchaseActivity(game, "30", "gem_100", "100 Gems", "", "inapp", 3);
        // Flag 3 still asks the server for an order first, so the handler receives the server's
        // message and the screen finishes.
        assertTrue(pay("error").isFinishing());
        assertEquals("[error invalid token]", host.calls.toString());
    }
}
