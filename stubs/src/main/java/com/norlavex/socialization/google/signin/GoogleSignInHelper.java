/*
 * Stand-in for the AGS layer's Google sign-in helper (wraps Google Sign-In): signs a made-up
 * Google user in, see SignedInUser.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;

import com.norlavex.stubs.social.SignedInUser;

/** Google sign-in; it always succeeds. */
public class GoogleSignInHelper {

    /** Told how a Google sign-in ended. */
    public interface GoogleSignInCallback extends SignedInUser.Answer {
        void onSuccess(String token, String uid, String email);

        void onError();

        void onCancel();
    }

    private final SignedInUser mUser = new SignedInUser("google");

    /** switchAccount signs the held user out first (choosing an account); the device's one user signs in again. */
    public void requestLogin(Activity activity, int requestCode, boolean switchAccount, GoogleSignInCallback callback) {
        mUser.signIn(callback);
    }
}
