/*
 * Stand-in for the IGAWorks SDK's session and user calls (no artifact is served): it prints each
 * call and does nothing more.
 */
package com.igaworks;

import android.app.Activity;
import android.content.Context;

import com.igaworks.interfaces.DeferredLinkListener;

/** IGAWorks sessions and user id; calls are printed. */
public class IgawCommon {

    public static void startSession(Activity activity) {
        System.out.println("[igaw] startSession");
    }

    public static void endSession() {
        System.out.println("[igaw] endSession");
    }

    public static void setUserId(Context context, String userId) {
        System.out.println("[igaw] setUserId " + userId);
    }

    /** No deferred link ever arrives, so the listener is never called. */
    public static void setDeferredLinkListener(Activity activity, DeferredLinkListener listener) {
        System.out.println("[igaw] setDeferredLinkListener");
    }
}
