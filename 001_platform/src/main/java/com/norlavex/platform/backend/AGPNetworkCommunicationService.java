package com.norlavex.platform.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norlavex.platform.components.Logger;
import com.norlavex.platform.natives.NativeManager;

/**
 * Carries the native core's results to the screens: a background thread waits in
 * NativeManager.run() until a request finishes and broadcasts com.norlavex.platform.RECEIVER
 * with the int extra stateCode that run() returned (0 or 2 = connection failure, else a result
 * is ready), until the service is stopped.
 */
public class AGPNetworkCommunicationService extends Service {

    public static final String ACTION_RECEIVER = "com.norlavex.platform.RECEIVER";

    private volatile boolean mRunning = false;
    private Thread mThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == mThread) {
            mRunning = true;
            mThread = new Thread("AGPNetworkCommunication") {
                @Override
                public void run() {
                    while (mRunning) {
                        int stateCode = NativeManager.run();
                        if (!mRunning) {
                            break;
                        }
                        Logger.debug("[AGPNetworkCommunicationService][stateCode = " + stateCode + "]");
                        Intent result = new Intent(ACTION_RECEIVER);
                        result.putExtra("stateCode", stateCode);
                        result.setPackage(getPackageName());
                        sendBroadcast(result);
                    }
                }
            };
            mThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mRunning = false;
        if (null != mThread) {
            mThread.interrupt();
            mThread = null;
        }
        super.onDestroy();
    }
}
