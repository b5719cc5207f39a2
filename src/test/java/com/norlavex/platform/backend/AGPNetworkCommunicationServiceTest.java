package com.norlavex.platform.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norlavex.platform.natives.NativeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AGPNetworkCommunicationServiceTest.ShadowRun.class)
public class AGPNetworkCommunicationServiceTest {

    /** Only what the service needs: no library load, and run() answers from a queue. */
    @Implements(NativeManager.class)
    public static class ShadowRun {
        static final LinkedBlockingQueue<Integer> RESULTS = new LinkedBlockingQueue<>();

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static int run() {
            try {
                return RESULTS.take();
            } catch (InterruptedException e) {
                return 0;
            }
        }
    }

    @Test
    public void eachRunResultIsBroadcastToTheAppUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.norlavex.platform.RECEIVER"), Context.RECEIVER_NOT_EXPORTED);

        ServiceController<AGPNetworkCommunicationService> service =
                Robolectric.buildService(AGPNetworkCommunicationService.class).create().startCommand(0, 1);
        ShadowRun.RESULTS.put(1);
        ShadowRun.RESULTS.put(2);
        awaitBroadcasts(received, 2);
        assertEquals(1, received.get(0).getIntExtra("stateCode", -1));
        assertEquals(2, received.get(1).getIntExtra("stateCode", -1));
        assertEquals(app.getPackageName(), received.get(1).getPackage());

        service.destroy();
        ShadowRun.RESULTS.put(1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }

    private static void awaitBroadcasts(List<Intent> received, int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
