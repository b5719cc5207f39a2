/*
 * Holds the support layer's process-wide state in one lazily created instance. initApplication,
 * called with the Application, stores it, turns on debug logging for debuggable builds and fills
 * the static Settings with device facts and manifest meta-data. The game registers its action and
 * purchase handlers, and the platform registers a BaseInitProcessListener. onCreate asks for
 * missing permissions and then calls that listener with action 0, and release clears it. The
 * publishment and pay queries compare integer codes in Settings with enum ordinals, so the
 * manifest values depend on the declaration order of Constants.ServerType and
 * Constants.PayChannel.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The support layer's singleton: the application, the game's handlers, the manifest meta-data
 * (read into Settings) and the start of the platform's init process.
 */
public class EglsSupport {

    /**
     * The activity's onRequestPermissionsResult receives this code for the request made in
     * onCreate.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 8686;

    private static EglsSupport instance = null;

    private Application mApplication;
    private SDKActionHandler mSDKActionHandler;
    private SDKPurchaseHandler mSDKPurchaseHandler;
    private BaseInitProcessListener mInitProcessListener;
    /**
     * This list is final and getNecessaryPermissions returns it by reference, so callers add
     * permissions directly to it. It must be filled before onCreate for them to be requested.
     */
    private final List<String> mNecessaryPermissions = new ArrayList<String>();
    /**
     * Stays false until initApplication reads the EGLS_CP_GAME meta-data.
     */
    private boolean mIsCPGame = false;

    private EglsSupport() {
    }

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public synchronized static EglsSupport getInstance() {
        if (null == instance) {
            instance = new EglsSupport();
        }
        return instance;
    }

    /**
     * Reads the device and the manifest meta-data into Settings. extra is not used by this layer.
     */
    public void initApplication(Application application, int sdkType, String sdkVersion, String appVersionName, int extra) {
        mApplication = application;
        // Debug logging is enabled only for debuggable builds. This must come before the
        // printDebug call below, or that line is dropped.
        LogUtil.setEnable((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        EglsTester.printDebug("EglsSupport -> initApplication(" + sdkType + "," + sdkVersion + "," + appVersionName + ")");

        Settings.packageName = application.getPackageName();
        Settings.useSdkVersion = sdkVersion;
        Settings.deviceSerialNumber = Build.SERIAL;
        // Also the first call that lets AppUtil remember the application context, which
        // AppUtil.isFirstRun needs.
        Settings.deviceUniqueNumber = AppUtil.getUniqueNumber(application);
        Settings.deviceBrand = Build.BRAND;
        Settings.deviceCoreModel = Build.HARDWARE;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        Settings.devicePhysicalWidth = dm.widthPixels;
        Settings.devicePhysicalHeight = dm.heightPixels;
        Settings.locale = Locale.getDefault().toString();
        Settings.country = Locale.getDefault().getCountry();

        // getAppMeta never returns null, so the reads below need no check. A missing key gives the
        // default written in each call.
        Bundle meta = AppUtil.getAppMeta(application);
        Settings.eglsAppId = metaString(meta, "EGLS_APP_ID");
        // Without EGLS_SERVER_TYPE the code is none's ordinal, so none of the isCN/isKR/isTW
        // checks match.
        Settings.eglsPlatformServer = meta.getInt("EGLS_SERVER_TYPE", Constants.ServerType.none.ordinal());
        Constants.ServerType[] servers = Constants.ServerType.values();
        // Codes outside the enum's range, such as -1, give an empty area name instead of an
        // ArrayIndexOutOfBoundsException.
        Settings.eglsPublishmentArea = Settings.eglsPlatformServer >= 0 && Settings.eglsPlatformServer < servers.length
                ? servers[Settings.eglsPlatformServer].name() : "";
        // The default of -1 makes isNonePay true when no pay channel is configured.
        Settings.eglsPayChannel = meta.getInt("EGLS_PAY_CHANNEL", -1);
        Settings.eglsDomain = metaString(meta, "EGLS_DOMAIN");
        Settings.adFrom = metaString(meta, "EGLS_AD_FROM");
        Settings.sdkInitMode = meta.getInt("EGLS_SDK_INIT_MODE", 0);
        mIsCPGame = meta.getBoolean("EGLS_CP_GAME", false);
        Settings.wxAppId = metaString(meta, "wx_app_id");
        Settings.qqAppId = metaString(meta, "qq_app_id");
        Settings.googleClientId = metaString(meta, "CHANNEL_SERVER_CLIENT_ID");
        Settings.facebookAppId = metaString(meta, "com.facebook.sdk.ApplicationId");
        Settings.alipayAppId = metaString(meta, "alipay_app_id");
        Settings.oneStoreAppId = metaString(meta, "onestore_app_id");
    }

    /** A meta-data value as text: the manifest stores a numeric value as a number. */
    private static String metaString(Bundle meta, String key) {
        // Bundle.get returns whatever type the manifest stored. A numeric id such as 12345 becomes
        // "12345", and an absent key becomes "".
        Object value = meta.get(key);
        return null == value ? "" : String.valueOf(value);
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setSDKActionHandler(SDKActionHandler handler) {
        mSDKActionHandler = handler;
    }

    public boolean isHaveSDKActionHandler() {
        return null != mSDKActionHandler;
    }

    public SDKActionHandler getSDKActionHandler() {
        return mSDKActionHandler;
    }

    /** The game sets it to learn how a purchase ends. */
    public void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
        mSDKPurchaseHandler = handler;
    }

    public boolean isHaveSDKPurchaseHandler() {
        return null != mSDKPurchaseHandler;
    }

    public SDKPurchaseHandler getSDKPurchaseHandler() {
        return mSDKPurchaseHandler;
    }

    /** Runtime permissions that onCreate asks for. */
    public List<String> getNecessaryPermissions() {
        return mNecessaryPermissions;
    }

    public void setPlatformBaseInitProcessListener(BaseInitProcessListener listener) {
        mInitProcessListener = listener;
    }

    /**
     * Asks for the necessary permissions not yet granted (when isRequestPermissions), then hands
     * the start-up on to the platform with action 0.
     */
    public void onCreate(Activity activity, boolean isRequestPermissions) {
        EglsTester.printDebug("EglsSupport -> onCreate(" + activity.getClass().getSimpleName() + ")");

        // Runtime permission requests exist only from API 23. Below that, checkSelfPermission and
        // requestPermissions are not called at all.
        if (isRequestPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<String>();
            for (String permission : mNecessaryPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // Skips the request entirely when every necessary permission is already granted.
            if (!missing.isEmpty()) {
                // The request is asynchronous. The init listener below is called straight away,
                // without waiting for the player's answer.
                activity.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            }
        }

        // Without a registered listener, onCreate only requests permissions and the platform
        // start-up does not continue.
        if (null != mInitProcessListener) {
            mInitProcessListener.onInitProcess(activity, 0);
        }
    }

    public void onResume(Activity activity) {
        EglsTester.printDebug("EglsSupport -> onResume(" + activity.getClass().getSimpleName() + ")");
    }

    public void onPause(Activity activity) {
        EglsTester.printDebug("EglsSupport -> onPause(" + activity.getClass().getSimpleName() + ")");
    }

    public void onDestroy(Activity activity) {
        EglsTester.printDebug("EglsSupport -> onDestroy(" + activity.getClass().getSimpleName() + ")");
    }

    /** Ends the start-up: a later onCreate needs the platform's listener again. */
    public void release(Activity activity) {
        EglsTester.printDebug("EglsSupport -> release(" + activity.getClass().getSimpleName() + ")");
        // After this, onCreate no longer reaches the platform until
        // setPlatformBaseInitProcessListener is called again.
        mInitProcessListener = null;
    }

    public boolean isCNPublishment() {
        // Compares the stored code with an ordinal, so reordering ServerType changes which
        // manifest value counts as each region.
        return Settings.eglsPlatformServer == Constants.ServerType.cn.ordinal();
    }

    public boolean isKRPublishment() {
        return Settings.eglsPlatformServer == Constants.ServerType.kr.ordinal();
    }

    public boolean isTWPublishment() {
        return Settings.eglsPlatformServer == Constants.ServerType.tw.ordinal();
    }

    /** A CP game sends its own order info with every purchase (EGLS_CP_GAME meta-data). */
    public boolean isCPGame() {
        return mIsCPGame;
    }

    public boolean isNonePay() {
        // Any code outside the PayChannel range counts as no pay channel. For example, the default
        // -1 from initApplication gives true.
        return Settings.eglsPayChannel < 0 || Settings.eglsPayChannel >= Constants.PayChannel.values().length;
    }

    public boolean isEglsPay() {
        return Settings.eglsPayChannel == Constants.PayChannel.EGLS.ordinal();
    }

    public boolean isGooglePay() {
        return Settings.eglsPayChannel == Constants.PayChannel.GooglePlay.ordinal();
    }

    public boolean isMycardPay() {
        return Settings.eglsPayChannel == Constants.PayChannel.MyCard.ordinal();
    }

    public boolean isOneStorePay() {
        return Settings.eglsPayChannel == Constants.PayChannel.OneStore.ordinal();
    }

    public boolean isGashPay() {
        return Settings.eglsPayChannel == Constants.PayChannel.Gash.ordinal();
    }

    public boolean isAdyenPay() {
        return Settings.eglsPayChannel == Constants.PayChannel.Adyen.ordinal();
    }
}
