package com.norlavex.support.base;

import com.norlavex.support.beans.AreaCodeInfo;

/**
 * Process-wide values of the 002 SDK: the device and manifest meta-data values that EglsSupport
 * fills in initApplication, and the profile answer that the platform helper stores.
 */
public class Settings {
    // device and application (EglsSupport.initApplication)
    public static String packageName;
    public static String useSdkVersion;
    public static String deviceSerialNumber;
    public static String deviceUniqueNumber;
    public static String deviceBrand;
    public static String deviceCoreModel;
    public static int devicePhysicalWidth;
    public static int devicePhysicalHeight;
    public static String locale;
    public static String country;

    // manifest meta-data (EglsSupport.initApplication)
    public static String eglsAppId;
    /** Constants.ServerType ordinal; it also names the publishment area. */
    public static int eglsPlatformServer;
    /** The ServerType name of eglsPlatformServer, for the log. */
    public static String eglsPublishmentArea;
    /** Constants.PayChannel ordinal, -1 for no pay channel. */
    public static int eglsPayChannel = -1;
    public static String eglsDomain;
    public static String adFrom;
    /** 0: onHandleInit after the profile answer; 1: onHandleInit once the profile is requested. */
    public static int sdkInitMode;
    public static String wxAppId;
    public static String qqAppId;
    public static String googleClientId;
    public static String facebookAppId;
    public static String alipayAppId;
    public static String oneStoreAppId;

    // set by the game (EglsPlatform.Config) or by the platform helper
    public static String eglsPayCurrency;
    public static String permissionContent;
    public static String adid;
    public static int selectedAreaCodeIndex = -1;

    // the profile answer
    public static String passportUrl;
    public static String clientVersionStatus;
    public static String agreementUri;
    public static String policyUri;
    public static String agreementText = "";
    public static String policyText = "";
    public static String portalURL;
    /** 0 egls, 1 elive. */
    public static int gamePublisher;
    public static AreaCodeInfo[] areaCodeInfos;
}
