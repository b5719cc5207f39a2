package com.norlavex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.ResUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game and Android around the Egls SDK in tests: the game's meta-data, an action handler
 * that records every callback as text, the game activity's lifecycle calls, and the main looper
 * that delivers the core's broadcasts.
 */
public final class EglsHost implements SDKActionHandler {

    /** Every callback, e.g. "login 0 1 <nickname>" or "init 0". */
    public final List<String> calls = new ArrayList<>();
    public Activity game;

    /**
     * initApplication, handler, onCreate and onResume of a game on the given server, until onHandleInit.
     * Each start is a new process: the helper singleton and the operation gate start afresh (Robolectric
     * keeps statics between tests and drops the gate's pending countdown with the looper).
     */
    public static EglsHost start(int serverType) throws InterruptedException {
        try {
            Field helper = EglsPlatformHelper.class.getDeclaredField("egls");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EglsPlatform.isCanOperate = true;
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", serverType);
        meta.putInt("EGLS_PAY_CHANNEL", Constants.PayChannel.GooglePlay.ordinal());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        EglsHost host = new EglsHost();
        EglsPlatform.initApplication(app);
        EglsPlatform.setSDKActionHandler(host);
        host.game = Robolectric.buildActivity(Activity.class).setup().get();
        EglsPlatform.onCreate(host.game);
        EglsPlatform.onResume(host.game);
        host.await("init");
        return host;
    }

    /** Runs the main looper until a callback starting with prefix arrives (or about three seconds pass). */
    public String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Signs in silently as a guest, then lets the 1.5 s operation countdown run out. */
    public void signInGuest() throws InterruptedException {
        EglsPlatform.Account.channelLoginLightly(game, "0");
        await("login 0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Lets two seconds of main-looper time pass, as between a player's taps (the operation gate reopens). */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the agreement and policy texts have come from the passport's text server. */
    public static void awaitTexts() throws InterruptedException {
        for (int i = 0; i < 150 && (Settings.agreementText.length() < 100 || Settings.policyText.length() < 100); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, one after the other, the views that the screen looks up under these id names. */
    public static void click(Activity screen, String... idNames) {
        for (String idName : idNames) {
            screen.findViewById(ResUtil.getId(screen, idName)).performClick();
        }
    }

    /** Types into the field that the screen looks up under this id name. */
    public static void type(Activity screen, String idName, String text) {
        ((TextView) screen.findViewById(ResUtil.getId(screen, idName))).setText(text);
    }

    /** Starts the activity the SDK started last, as Android would; it must be of the given class. */
    public static <T extends Activity> T launch(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Override
    public void onHandleLogin(int status, String account, String token, String accountType, String nickname, String message) {
        calls.add("login " + status + " " + accountType + " " + nickname);
    }

    @Override
    public void onHandleChannelBind(int status, String accountType, String nickname, String message) {
        calls.add("bind " + status + " " + accountType);
    }

    @Override
    public void onHandleTokenFailure() {
        calls.add("tokenFailure");
    }

    @Override
    public void onHandleLogout() {
        calls.add("logout");
    }

    @Override
    public void onHandleProfile(int status, String message) {
        calls.add("profile " + status);
    }

    @Override
    public void onHandleInit(int status, String message) {
        calls.add("init " + status);
    }

    @Override
    public void onHandleShare(int status, int type, String message) {
        calls.add("share " + status + " " + type);
    }

    @Override
    public void onHandleExit(boolean isExit) {
        calls.add("exit " + isExit);
    }

    @Override
    public void onHandleAgreement(boolean isAgreed) {
        calls.add("agreement " + isAgreed);
    }
}
