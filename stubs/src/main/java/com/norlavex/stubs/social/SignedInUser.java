/*
 * Stand-in plumbing for the sign-in SDK stand-ins (Google sign-in, Facebook, WeChat): the user such
 * an SDK holds on the device, and the tokens it issues for that user.
 */
package com.norlavex.stubs.social;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** The user one stand-in sign-in SDK holds on the device; the same user signs in again after a sign-out. */
public final class SignedInUser {

    /** What a sign-in answers: a fresh token, the user id and a mail address. */
    public interface Answer {
        void onSuccess(String token, String uid, String mail);
    }

    private final String mChannel;
    private String mId;

    public SignedInUser(String channel) {
        mChannel = channel;
    }

    /** Signs the held user in (made on the first sign-in) and answers later on the main thread, as a real SDK does. */
    public void signIn(final Answer answer) {
        if (null == mId) {
            mId = mChannel + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
        final String id = mId;
        // The token starts with "<user id>:", as a real token carries its user, so a core
        // stand-in can tell the user from the token alone (bind and WeChat send only the token).
        final String token = id + ":" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onSuccess(token, id, id + "@example.com");
            }
        });
    }
}
