/*
 * Stand-in for the AGS layer's Facebook login helper (wraps the Facebook login SDK): signs a
 * made-up Facebook user in, see SignedInUser.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.norlavex.stubs.social.SignedInUser;

/** Facebook login; it always succeeds. */
public class FacebookHelper {

    /** Told how a Facebook login ended. */
    public interface FacebookSignInCallback extends SignedInUser.Answer {
        void onSuccess(String token, String uid, String email);

        void onError(FacebookException exception);

        void onCancel();
    }

    private final SignedInUser mUser = new SignedInUser("facebook");

    /** switchAccount logs the held user out first; the device's one user logs in again. */
    public void requestLogin(Activity activity, int requestCode, boolean switchAccount, FacebookSignInCallback callback) {
        mUser.signIn(callback);
    }

    /** The stand-in answers without a login screen, so no screen result is ever meant for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
