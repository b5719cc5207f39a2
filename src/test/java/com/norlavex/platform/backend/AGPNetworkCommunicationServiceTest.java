/*
 * Checks that the network service broadcasts every finished passport request to the app's own
 * package, and stops once destroyed. A receiver registered on the application records the state
 * code, the request type NativeManager reports, and the target package of each broadcast. Two
 * requests made while the service runs must arrive in the order they were made. A request made
 * after destroy must add nothing.
 */
package com.norlavex.platform.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norlavex.platform.components.PlatformConstants.RequestType;
import com.norlavex.platform.natives.NativeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGPNetworkCommunicationServiceTest {

    @Test
    public void eachFinishedRequestIsBroadcastWithItsOwnAnswerUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // what a screen's receiver reads when the broadcast arrives
                received.add(intent.getIntExtra("stateCode", 0) + ":" + NativeManager.getPassportRequestType()
                        + ":" + intent.getPackage());
            }
        }, new IntentFilter("com.norlavex.platform.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);

        ServiceController<AGPNetworkCommunicationService> service =
                Robolectric.buildService(AGPNetworkCommunicationService.class).create().startCommand(0, 1);
        NativeManager.sendMobileAuthCode("13800000000");
        NativeManager.loginQuick("device-1");
        awaitBroadcasts(received, 2);
        // State code 1 marks a finished request; the package shows the broadcast was sent only to
        // this app.
        assertEquals("1:" + RequestType.sendMobileAuthCode.ordinal() + ":" + app.getPackageName(), received.get(0));
        assertEquals("1:" + RequestType.loginQuick.ordinal() + ":" + app.getPackageName(), received.get(1));

        service.destroy();
        NativeManager.loginQuick("device-1");
        // There is no broadcast to wait for after destroy, so a fixed sleep and one idle let any
        // stray broadcast land before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    private static void awaitBroadcasts(List<String> received, int count) throws InterruptedException {
        // Polls at most 100 times at 20 ms, about two seconds, and returns on timeout without
        // failing, leaving that to the assertions.
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(20);
            // Broadcasts are delivered on the main looper, which Robolectric only runs when idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
