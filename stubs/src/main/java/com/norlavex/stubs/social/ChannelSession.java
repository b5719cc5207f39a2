/*
 * Part of the stand-ins for the sign-in and share SDK wrappers, shared by them: one channel's
 * signed-in user, who stays the same for this app across sign-outs (the device's account for that
 * channel, as a phone keeps its signed-in Google account), and the main-thread posting
 * by which a real SDK's callback arrives later.
 */
package com.norlavex.stubs.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** One channel's signed-in user as the sign-in stand-ins make it. */
public final class ChannelSession {

    private final String mChannel;
    private boolean mNeedLogout;

    public ChannelSession(String channel) {
        mChannel = channel;
    }

    public void setNeedLogout(boolean needLogout) {
        mNeedLogout = needLogout;
    }

    public boolean isNeedLogout() {
        return mNeedLogout;
    }

    /** Signs in (again, after a sign-out) and gives the user id: channel + this app. */
    public String signIn(Context context) {
        mNeedLogout = false;
        String id = mChannel + "_" + Integer.toHexString(context.getPackageName().hashCode());
        print("sign-in " + id);
        return id;
    }

    /** The signed-in user's display name. */
    public String name() {
        return mChannel + " user";
    }

    /** Prints what would be shared and reports success later. */
    public void share(String what, Runnable onSuccess) {
        print("share " + what);
        post(onSuccess);
    }

    public void print(String text) {
        System.out.println("[" + mChannel + " stand-in] " + text);
    }

    /** A fresh random token. */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Runs a callback later on the main thread, as a real SDK's callback arrives. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
