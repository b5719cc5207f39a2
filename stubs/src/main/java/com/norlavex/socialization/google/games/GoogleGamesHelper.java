/*
 * Stand-in for the AGS layer's Google Play Games helper (achievements). Nothing here signs in to
 * achievements, so it never is.
 */
package com.norlavex.socialization.google.games;

/** Google Play Games achievements. */
public class GoogleGamesHelper {

    public boolean isInitAchievement() {
        return false;
    }

    public void signOutAchievement() {
    }
}
