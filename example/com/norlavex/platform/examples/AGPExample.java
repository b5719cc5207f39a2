/*
 * Drives the AGP SDK as a game would, under Robolectric, and prints every listener callback. It
 * also acts for Android. It sets the manifest meta-data, builds a plain host activity, sets the
 * login listener and calls init. It then answers the first-run permission screen, starts the
 * network service the SDK asked for, and does a guest login from the index screen. Robolectric
 * only records started activities and services, so each is taken from the application's shadow and
 * built by hand. The main looper is idled in timed steps so that broadcasts and posted work run.
 */
package com.norlavex.platform.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPPermissionActivity;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The game's part for the AGP SDK: init with listeners that print, lifecycle, then a guest login on
 * the SDK's first login screen. It also does what Android would do: launch what the SDK started,
 * grant the permissions the user grants, and run the main looper so broadcasts arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class AGPExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("EGLS_APP_ID", "1001");
        meta.putInt("EGLS_SERVER_TYPE", Constants.ServerType.kr.ordinal());
        // init reads the app id and server type from this meta-data, so it must be in place before
        // init.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Set before init so no login callback raised during start-up is lost.
        AGPManager.getInstance().setLoginListener(new AGPLoginProcessListener() {
            @Override
            public void onLoginProcess(int code, String token, String uid, String loginType) {
                System.out.println("[example] onLoginProcess(" + code + ", " + token + ", " + uid + ", " + loginType + ")");
            }

            @Override
            public void onLoginCancel() {
                System.out.println("[example] onLoginCancel()");
            }

            @Override
            public void onTokenFailure() {
                System.out.println("[example] onTokenFailure()");
            }
        });
        AGPManager.getInstance().init(game, "1.0.0", new AGPInitProcessListener() {
            @Override
            public void onInitSDK(int code, String message) {
                System.out.println("[example] onInitSDK(" + code + ", " + message + ")");
            }
        });
        AGPManager.getInstance().onResume();

        // first run: the SDK shows its permission screen; the user taps OK and grants storage
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("[example] started " + next.getComponent().getShortClassName());
        // Built from the SDK's own intent so the screen gets its extras.
        AGPPermissionActivity permission = Robolectric.buildActivity(AGPPermissionActivity.class, next).setup().get();
        permission.findViewById(ResUtil.getId(permission, "btn_permission_ok")).performClick();
        // Granted before the result is forwarded, so any permission check made while the result is
        // handled sees storage as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true); // and has let the game draw over other apps
        // Forwards the result as the game's activity would from its own
        // onRequestPermissionsResult.
        AGPManager.getInstance().onRequestPermissionsResult(game, 86868,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The SDK starts its network service after the permission result; Robolectric only records
        // that start.
        startService(app);

        // the player opens the login screen and taps quick (guest) login
        AGPIndexActivity index = Robolectric.buildActivity(AGPIndexActivity.class).setup().get();
        index.findViewById(ResUtil.getId(index, "ll_index_quick_login")).performClick();
        // Three seconds of looper steps leave time for the login answer and its broadcast to reach
        // the listener.
        idle(3000);
        AGPManager.getInstance().onPause();
        AGPManager.getInstance().onDestroy();
    }

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), because the service may be started
     * after a delay. If none shows up, service stays null and the print throws.
     */
    private static void startService(Application app) throws InterruptedException {
        Intent service = null;
        for (int i = 0; i < 100 && service == null; i++) {
            Thread.sleep(20);
            service = shadowOf(app).getNextStartedService();
        }
        System.out.println("[example] started " + service.getComponent().getShortClassName());
        // create() and then startCommand with flags 0 and start id 1: the calls Android would make
        // on a first start.
        Robolectric.buildService(AGPNetworkCommunicationService.class, service).create().startCommand(0, 1);
        idle(1000);
    }

    /**
     * Sleeps and idles in 50 ms steps; 1000 ms gives 20 steps, and a value such as 1010 rounds up
     * to 21.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
