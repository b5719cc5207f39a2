/*
 * Stand-in for the AGS layer's entry point, which wraps the sign-in, community and billing SDKs
 * for the 001 part and hands out one helper per SDK.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Context;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelper;
import com.norlavex.socialization.wechat.WeChatHelper;

/** The AGS layer: one helper per wrapped SDK. */
public class AGSManager {

    private static final FacebookHelper sFacebookHelper = new FacebookHelper();
    private static final GoogleSignInHelper sGoogleSignInHelper = new GoogleSignInHelper();
    private static final WeChatHelper sWeChatHelper = new WeChatHelper();
    private static final NaverHelper sNaverHelper = new NaverHelper();
    private static final GoogleGamesHelper sGoogleGamesHelper = new GoogleGamesHelper();
    private static final GooglePlayHelper sGooglePlayHelper = new GooglePlayHelper();
    private static final MyCardHelper sMyCardHelper = new MyCardHelper();
    private static final GashHelper sGashHelper = new GashHelper();
    private static final OneStoreHelper sOneStoreHelper = new OneStoreHelper();
    private static final AliPayHelper sAliPayHelper = new AliPayHelper();

    /** The stand-in helpers need no set-up. */
    public static void initSDK(Activity activity) {
    }

    /** The stand-in helpers hold nothing to release. */
    public static void onDestory() {
    }

    /** The stand-ins play a device with Google Play services (Google sign-in and billing are here). */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return true;
    }

    public static FacebookHelper getFacebookHelper() {
        return sFacebookHelper;
    }

    public static GoogleSignInHelper getGoogleSignInHelper() {
        return sGoogleSignInHelper;
    }

    public static WeChatHelper getWeChatHelper() {
        return sWeChatHelper;
    }

    public static NaverHelper getNaverHelper() {
        return sNaverHelper;
    }

    public static GoogleGamesHelper getGoogleGamesHelper() {
        return sGoogleGamesHelper;
    }

    public static GooglePlayHelper getGooglePlayHelper() {
        return sGooglePlayHelper;
    }

    public static MyCardHelper getMyCardHelper() {
        return sMyCardHelper;
    }

    public static GashHelper getGashHelper() {
        return sGashHelper;
    }

    public static OneStoreHelper getOneStoreHelper() {
        return sOneStoreHelper;
    }

    public static AliPayHelper getAliPayHelper() {
        return sAliPayHelper;
    }
}
