package com.norlavex.platform.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norlavex.platform.EglsHost;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.support.interfaces.OnSimpleActionCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Steps the account tests share: a player's typing and tapping, and the time that passes between. */
public final class EglsAccountSteps {

    private EglsAccountSteps() {
    }

    /**
     * EglsHost.start in a fresh game process: the operation countdown of an earlier test ended with
     * that test's looper, so the gate it closed is open again here.
     */
    public static EglsHost start(int serverType) throws InterruptedException {
        ClientConfig.isCanOperate = true;
        return EglsHost.start(serverType);
    }

    /** Two seconds pass: the 1.5 s operation countdown ends and gated calls are taken again. */
    public static void elapse() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until answers from the core and from request threads have arrived. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A guest signs in and binds the destination (mobile or mail) with the code sent to it and a password. */
    public static void guestBound(EglsHost host, String destination, String password) throws InterruptedException {
        EglsPlatform.Account.channelLoginLightly(host.game, "0");
        host.await("login 0");
        elapse();
        if (destination.contains("@")) {
            EglsPlatform.Account.mailBindVerifyLightly(destination, null);
            settle();
            EglsPlatform.Account.mailBindRequestLightLy(destination, password, PassportServer.get().lastCode(destination));
        } else {
            EglsPlatform.Account.mobileBindVerifyLightly(destination, null);
            settle();
            EglsPlatform.Account.mobileBindRequestLightly(destination, password, PassportServer.get().lastCode(destination));
        }
        host.await("bind 0");
        settle();
        host.calls.clear();
    }

    /** The callback's answers as "status message". */
    public static OnSimpleActionCallback into(List<String> answers) {
        return (status, message) -> answers.add(status + " " + message);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Starts the screen the parent started for a result, as Android would. */
    public static <T extends Activity> T launchForResult(Activity parent, Class<T> type) {
        Intent next = shadowOf(parent).getNextStartedActivityForResult().intent;
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished child's result back to the parent, as Android would. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
