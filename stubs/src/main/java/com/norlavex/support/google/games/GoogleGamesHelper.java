/*
 * Stand-in for the Google Play Games wrapper: only records whether achievements are signed in.
 */
package com.norlavex.support.google.games;

/** Google Play Games achievements sign-in, as a flag. */
public final class GoogleGamesHelper {

    private static final GoogleGamesHelper INSTANCE = new GoogleGamesHelper();

    private boolean mAchievementSignedIn;

    public static GoogleGamesHelper getInstance() {
        return INSTANCE;
    }

    public void signInAchievement() {
        mAchievementSignedIn = true;
        System.out.println("[google games stand-in] achievements signed in");
    }

    public void signOutAchievement() {
        mAchievementSignedIn = false;
        System.out.println("[google games stand-in] achievements signed out");
    }
}
