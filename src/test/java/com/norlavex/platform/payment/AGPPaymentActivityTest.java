/*
 * Covers AGPPaymentActivity, the payment screen a game starts with an amount, a product and a pay
 * channel. The game helper initialises a KR SDK whose metadata picks the pay channel, logs in a
 * guest, and records pay results as finish, cancel or error strings. The pay helper starts the
 * screen from the game and builds it through Robolectric from the intent Android would have
 * launched. The orders and lastOrderId helpers read the stub passport server's orders for the
 * current login token. The tests cover a Google Play purchase, a One Store purchase answered as
 * paid, Alipay in the app, on the web and with an ended session, and the amounts each card
 * accepts.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.igaworks.adbrix.IgawAdbrix;
import com.norlavex.platform.AgpHost;
import com.norlavex.platform.analytics.AnalyticsHelper;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Constants.PayChannel;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPPaymentActivityTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    /** Inits the SDK of a game built for this pay channel (kr, IGAW keys), logs in as a guest, listens for payments. */
    static Activity game(PayChannel payChannel, final List<String> results) throws InterruptedException {
        Bundle meta = new Bundle();
        // The pay channel travels as an enum ordinal, so the channel the SDK reads depends on
        // PayChannel's declaration order.
        meta.putInt("EGLS_PAY_CHANNEL", payChannel.ordinal());
        meta.putInt("igaworks_app_key", 123456);
        meta.putString("igaworks_hash_key", "hash");
        Activity game = AgpHost.init(Constants.ServerType.kr.ordinal(), meta, results);
        AgpHost.guestLogin();
        // The listener adds only finish, cancel and error entries; the "init 0" entry the tests
        // expect comes from the code that AgpHost.init hands the same list to.
        AGPManager.getInstance().setPayListener(new AGPClientPayProcessListener() {
            @Override
            public void onClientPayFinish(String orderInfo) {
                results.add("finish " + orderInfo);
            }

            @Override
            public void onClientPayCancel() {
                results.add("cancel");
            }

            @Override
            public void onClientPayError() {
                results.add("error");
            }
        });
        return game;
    }

    /** The game opens the payment screen for 60 gems at this amount; Android launches it. */
    static ActivityController<AGPPaymentActivity> pay(Activity game, PayChannel payChannel, String amount) {
        game.startActivity(new Intent(game, AGPPaymentActivity.class).putExtra("amount", amount)
                .putExtra("productId", "gem_60").putExtra("productName", "60 gems").putExtra("cpOrderInfo", "cp-order-1")
                .putExtra("payChannel", payChannel.ordinal()).putExtra("payUnit", "CNY").putExtra("otherParam", "s1"));
        // Starting from a Robolectric activity only queues the intent; taking it off the shadow
        // application's queue also means later getNextStartedActivity calls see only later starts,
        // and setup() runs the screen through onCreate to onResume.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AGPPaymentActivity.class, started).setup();
    }

    /** The orders the passport server holds for the player: channel, product, amount. */
    static String orders() {
        List<String> list = new ArrayList<>();
        // Each order becomes channel, product and amount, e.g. "GOOGLE gem_60 6" for the Google
        // Play test.
        for (PassportServer.Order o : PassportServer.get().orders(NativeManager.getLoginToken())) {
            list.add(o.channel + " " + o.productId + " " + o.amount);
        }
        return list.toString();
    }

    /** The id of the player's last order. */
    static String lastOrderId() {
        List<PassportServer.Order> list = PassportServer.get().orders(NativeManager.getLoginToken());
        // Throws an IndexOutOfBoundsException when the player has no order yet.
        return list.get(list.size() - 1).id;
    }

    @Test
    public void aStorePurchaseCreatesTheOrderAndEndsUnpaid() throws Exception {
        ActivityController<AGPPaymentActivity> screen = pay(game(PayChannel.GooglePlay, results), PayChannel.GooglePlay, "6");
        // AgpHost.idle is given the list and 2, the number of entries the assertion below expects.
        AgpHost.idle(results, 2);
        assertTrue(screen.get().isFinishing());
        // No finish is reported: the purchase ends in cancel, yet the next line shows the order
        // was still created on the server.
        assertEquals("[init 0, cancel]", results.toString());
        assertEquals("[GOOGLE gem_60 6]", orders());
    }

    @Test
    public void aPaidStorePurchaseFinishesAndReportsTheGamesValues() throws Exception {
        Activity game = game(PayChannel.OneStore, results);
        // One Store answers paid: SubmitSuccess with the order id, through the callback the screen
        // registered in onCreate, taken before the main looper runs again
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity screen, Bundle state) {
                // Runs after onCreate registered the screen's callback and before the main looper
                // runs again. It keeps that callback and replaces the static field with a wrapper
                // that ignores the incoming values and answers SubmitSuccess with the newest order
                // id, read at call time, when the order already exists.
                final OnAGSDataSubmitCallback registered = AGSHelper.onAGSDataSubmitCallback;
                AGSHelper.onAGSDataSubmitCallback = (code, values) -> {
                    ContentValues paid = new ContentValues();
                    paid.put("eglsOrderId", lastOrderId());
                    registered.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), paid);
                };
            }

            // These lifecycle methods are abstract in the interface and need bodies; only the
            // post-created hook, a default method, does any work.
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        pay(game, PayChannel.OneStore, "6");
        AgpHost.idle(results, 2);
        // The finish entry carries the server's order id, the same id the wrapped callback sent.
        assertEquals("[init 0, finish " + lastOrderId() + "]", results.toString());
        String event = AnalyticsHelper.lastCall();
        // The event text doubles as the failure message, so a mismatch shows the whole tracked
        // call.
        assertTrue(event, event.startsWith("trackEvent af_purchase") && event.contains("productId=gem_60")
                && event.contains("productName=60 gems") && event.contains("cpOrderInfo=cp-order-1")
                && event.contains("af_revenue=6") && event.contains("af_currency=KRW"));
        // Compared with IgawHelperTest, the category is null and the quantity is x1, because this
        // screen's intent supplies neither.
        assertEquals("purchase gem_60 60 gems null 6.0 x1 KR_KRW order cp-order-1", IgawAdbrix.lastEvent());
    }

    @Test
    public void alipayPaysInTheAppOrOnTheWebAndAFailedOrderLeavesTheScreenUsable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = game(PayChannel.EGLS, results);
        // Installing a package record under Alipay's package name makes the screen see the app as
        // installed; removing it below switches to the web path.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        packages.installPackage(alipay);
        ActivityController<AGPPaymentActivity> inApp = pay(game, PayChannel.EGLS, "6");
        AgpHost.click(inApp.get(), "ib_payment_alipay");
        AgpHost.idle(results, 2);
        assertTrue(inApp.get().isFinishing());
        // The finished controller is taken through pause, stop and destroy before the next screen
        // is built.
        inApp.pause().stop().destroy();

        // without the app, Alipay's web page opens in the browser screen
        packages.removePackage(alipay.packageName);
        ActivityController<AGPPaymentActivity> web = pay(game, PayChannel.EGLS, "6");
        AgpHost.click(web.get(), "ib_payment_alipay");
        // This overload of AgpHost.idle takes a condition instead of a count and is given the web
        // screen's finishing state.
        AgpHost.idle(web.get()::isFinishing);
        web.pause().stop().destroy();
        // Worked example: the in-app attempt recorded ALIPAY and the web attempt ALIPAY_WEB, both
        // for gem_60 at 6.
        assertEquals("[ALIPAY gem_60 6, ALIPAY_WEB gem_60 6]", orders());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(AGPBrowserAcitivity.class.getName(), browser.getComponent().getClassName());
        // The browser URL ends with the web order's id, which is the newest order.
        assertTrue(browser.getStringExtra("url").endsWith(lastOrderId()));

        // the session ended on the server: no order, the screen stays usable
        PassportServer.get().logout(NativeManager.getLoginToken());
        AGPPaymentActivity failed = pay(game, PayChannel.EGLS, "6").get();
        AgpHost.click(failed, "ib_payment_alipay");
        AgpHost.idle(() -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog is closed, the screen stays open, and the payment
        // buttons are clickable again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(failed.isFinishing());
        assertTrue(failed.findViewById(ResUtil.getId(failed, "ib_payment_mobile")).isClickable());
        // Only the in-app Alipay attempt produced a result entry; neither the web attempt nor the
        // failed order added one.
        assertEquals("[init 0, cancel]", results.toString());
    }

    @Test
    public void eachCardTakesOnlyItsAmounts() {
        Application app = RuntimeEnvironment.getApplication();
        // This screen comes from a cn game with no login and no pay listener, for an amount of 15.
        AGPPaymentActivity screen = pay(AgpHost.game(Constants.ServerType.cn.ordinal()), PayChannel.EGLS, "15").get();
        for (String card : new String[]{"mobile", "unicom", "telecom"}) {
            // The toast is reset so that each card's tip is checked on its own.
            ShadowToast.reset();
            AgpHost.click(screen, "ib_payment_" + card);
            assertEquals(app.getString(ResUtil.getStringId(app, "egls_agp_sys_tip_44")), ShadowToast.getTextOfLatestToast());
        }
        // None of the three carrier cards started anything for this amount.
        assertNull(shadowOf(app).getNextStartedActivity());
        AgpHost.click(screen, "ib_payment_jcard");
        Intent card = shadowOf(app).getNextStartedActivity();
        // Only the JCard button goes on, starting the card flow with operationCode JCardPay and
        // passing the amount "15" through unchanged.
        assertEquals(PlatformConstants.FlowEvent.JCardPay.ordinal(), card.getIntExtra("operationCode", -1));
        assertEquals("15", card.getStringExtra("amount"));
    }
}
