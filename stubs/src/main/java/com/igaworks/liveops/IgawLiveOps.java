/*
 * Stand-in for the IGAWorks LiveOps push and popup calls (no artifact is served): it prints each
 * call and does nothing more; no popup or resource ever arrives, so no listener is called.
 */
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

/** LiveOps push and popups; calls are printed. */
public class IgawLiveOps {

    public static void initialize(Activity activity) {
        System.out.println("[igaw] LiveOps initialize");
    }

    public static void resume(Activity activity) {
        System.out.println("[igaw] LiveOps resume");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        System.out.println("[igaw] LiveOps onNewIntent " + intent);
    }

    public static void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {
        System.out.println("[igaw] LiveOps setNotificationIconStyle " + smallIcon);
    }

    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        System.out.println("[igaw] LiveOps requestPopupResource");
    }

    public static void showPopUp(Activity activity, String spaceKey, LiveOpsDeepLinkEventListener listener) {
        System.out.println("[igaw] LiveOps showPopUp " + spaceKey);
    }

    public static void setLiveOpsPopupEventListener(LiveOpsPopupEventListener listener) {
        System.out.println("[igaw] LiveOps setLiveOpsPopupEventListener");
    }

    public static void destroyPopup() {
        System.out.println("[igaw] LiveOps destroyPopup");
    }

    public static void destroyAllPopups() {
        System.out.println("[igaw] LiveOps destroyAllPopups");
    }
}
