// Stand-in for the analytics SDK wrapper (install and purchase tracking) that the AGP part reports to.
// It sends nothing anywhere: it prints each call and keeps the last one, so a test can read it.
package com.norlavex.platform.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in analytics tracker: prints the app's activation and each tracked event.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance = null;

    private boolean trackingEnabled = false;

    private static String lastCall;

    public static synchronized AnalyticsHelper getInstance() {
        if (null == instance) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void init(Activity activity) {
        trackingEnabled = true;
        print("init " + activity.getPackageName());
    }

    public void activateApp() {
        print("activateApp");
    }

    public void deactivateApp() {
        print("deactivateApp");
    }

    public void trackEvent(Context context, String event, Map<String, Object> values) {
        print("trackEvent " + event + " " + values);
    }

    /** True once init has run. */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /** The last call, as printed. */
    public static String lastCall() {
        return lastCall;
    }

    private static void print(String message) {
        lastCall = message;
        System.out.println("[AnalyticsHelper stand-in] " + message);
    }
}
