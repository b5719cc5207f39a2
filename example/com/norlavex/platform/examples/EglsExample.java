/*
 * Drives the Egls SDK as a game would, under Robolectric. It sets the manifest meta-data with the
 * tw server type, calls initApplication, registers an action handler that prints each callback,
 * runs the host activity's onCreate and onResume, then asks for a silent login with "0" and tears
 * everything down. Between steps the main looper is idled in real time so the core's broadcasts
 * reach the handler.
 */
package com.norlavex.platform.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;
import com.norlavex.support.interfaces.SDKActionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part for the Egls SDK: initApplication, an action handler that prints every callback,
 * the activity lifecycle, then a silent guest login. It also does what Android would do: run the
 * main looper so the core's broadcasts arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class EglsExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", Constants.ServerType.tw.ordinal());
        // Must be set before initApplication and onCreate, which read the app id and server type
        // from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // Application-level setup comes first; the handler and the activity calls below build on
        // it.
        EglsPlatform.initApplication(app);
        // Registered before onCreate and onResume so onHandleInit can be delivered to it.
        EglsPlatform.setSDKActionHandler(new SDKActionHandler() {
            public void onHandleLogin(int status, String account, String token, String accountType, String nickname, String message) {
                print("onHandleLogin(" + status + ", " + account + ", " + token + ", " + accountType + ", " + nickname + ", " + message + ")");
            }

            public void onHandleChannelBind(int status, String accountType, String nickname, String message) {
                print("onHandleChannelBind(" + status + ", " + accountType + ", " + nickname + ", " + message + ")");
            }

            public void onHandleTokenFailure() {
                print("onHandleTokenFailure()");
            }

            public void onHandleLogout() {
                print("onHandleLogout()");
            }

            public void onHandleProfile(int status, String message) {
                print("onHandleProfile(" + status + ", " + message + ")");
            }

            public void onHandleInit(int status, String message) {
                print("onHandleInit(" + status + ", " + message + ")");
            }

            public void onHandleShare(int status, int type, String message) {
                print("onHandleShare(" + status + ", " + type + ", " + message + ")");
            }

            public void onHandleExit(boolean isExit) {
                print("onHandleExit(" + isExit + ")");
            }

            public void onHandleAgreement(boolean isAgreed) {
                print("onHandleAgreement(" + isAgreed + ")");
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EglsPlatform.onCreate(game);
        EglsPlatform.onResume(game);
        // Gives the init result time to arrive before the login is asked for.
        idle(1500);

        print("channelLoginLightly(activity, \"0\")");
        // "0" is the account type that the test host uses for a silent guest sign-in.
        EglsPlatform.Account.channelLoginLightly(game, "0");
        // Lets the login answer come back through the looper before teardown.
        idle(1500);

        // Teardown follows the activity's own order: onPause, then onDestroy, and release last.
        EglsPlatform.onPause(game);
        EglsPlatform.onDestroy(game);
        EglsPlatform.release(game);
    }

    private static void print(String text) {
        System.out.println("[example] " + text);
    }

    /**
     * 50 ms steps of sleep and looper idle; 1500 ms gives 30 steps.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
