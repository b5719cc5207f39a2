/*
 * Java face of the native library "eglssdk". Every method except three Java wrappers is native,
 * and every native parameter is a String, so callers format numbers and flags themselves. The set
 * methods hand configuration to the native side, and request methods such as login or cardPay
 * start work there. The get methods read results back. In this document the card payment screen
 * follows that path: it calls isLogin and cardPay, and when its broadcast arrives it reads
 * getPassportRequestType, getPassportResponse and getPassportMessage.
 */
package com.norlavex.platform.natives;

public class NativeManager {

    // Load core's library
    static {
        // Runs once, on first use of the class; if the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError and no method here can be called.
        System.loadLibrary("eglssdk");
    }

    public static native void init();

    public static native int run();

    public static native void destroy();


    // The Register Methods
    public static native void registerAccount(String username,String passwrod);

    public static native void sendMobileRegisterAuthCode(String mobto);

    public static native void registerMobile(String mobile,String password,String mobcode);

    public static native void sendMailRegisterAuthCode(String mailto);

    public static native void registerMail(String email,String password,String mailcode);

    // The Login Methods
    public static native void login(String username,String password);

    public static native void loginQuick(String deviceId);

    /**
     * Public entry for third-party channel login; it forwards its three arguments unchanged to the
     * private native loginThird.
     */
    public static void channelLogin(String channel, String channelUserId, String channelToken) {
        loginThird(channel, channelUserId, channelToken);
    }

    private static native void loginThird(String channel, String channelUserId, String channelToken);
    
    // The Bind Methods
    public static native void bindLoginQuick(String loginId,String token);

    /**
     * Public entry for channel binding; it forwards both arguments unchanged to the private native
     * bindThird.
     */
    public static void channelBind(String channel, String channelUserId) {
        bindThird(channel, channelUserId);
    }

    private static native void bindThird(String channel, String channelUserId);

    public static native void sendMailAuthCode(String mailto);

    public static native void bindMail(String email,String password,String mailcode);

    public static native void sendMobileAuthCode(String mobto);

    public static native void bindMobile(String mobile,String password,String mobcode);


    // The Reset Password Methods
    public static native void sendPasswordResetAuthCode(String destination,String type);

    public static native void resetPasswordMail(String mailcode,String password);

    // The ChangePassword Methods
    public static native void changePassword(String oldPassword,String newPassword);


    // The query method that player account
    public static native void queryAccount(String type);

    public static native void queryPay();

    // The real-name auth method
    public static native void realNameAuthentication(String name,String identity);

    /**
     * The card payment screen checks this before starting cardPay, and its submit does nothing
     * further when this returns false.
     */
    public static native boolean isLogin();

    public static native void requestPolicy(String type);

    // These are method for targeting the pay.
    public static native void aliPay(String productId,String amount,String cpoOrderInfo);

    public static native void aliPayWeb(String productId,String amount,String cpoOrderInfo);

    /**
     * Called by the card payment screen with cardType set to a Category constant's name; the
     * outcome is read back through the get methods once the result broadcast arrives.
     */
    public static native void cardPay(String productId,String amount,String cpoOrderInfo,String cardType,String cardNumber,String cardPassword);

    public static native void googlePay(String productId,String amount,String cpoOrderInfo);

    public static native void myCardPay(String productId,String amount,String cpoOrderInfo,String cardType,String cardNumber,String cardPassword);

    public static native void oneStorePay(String productId,String amount,String cpoOrderInfo);

    public static native void gashPay(String productId,String amount,String cpoOrderInfo,String cardPassword, String cardNumber);


    // These are method for targeting sending the parameter that developer set.
    public static native void setPlatformDevice(String developer);

    public static native void setPlatformVersion(String versionName);

    public static native void setPlatformIsRoot(String isRooted);

    public static native void setMacAddress(String macAddress);

    public static native void setUdid(String udid);

    public static native void setAppId(String appId);

    public static native void setWeChatAppId(String weChatAppId);

    public static native void setGoogleClientId(String googleClientId);

    public static native void setPayAppId(String payAppId);

    public static native void setGame(String gameId);

    public static native void setChannel(String channelId);

    public static native void setVersion(String version);

    public static native void setSdkVersion(String version);

    public static native void setLocale(String locale);

    public static native void setWifi(String value);

    public static native void setPassportHost(String value);

    public static native void setUid(String uid);

    public static native void setSubgame(String subgameId);

    public static native void setRoleId(String roleId);

    public static native void setLevel(String level);

    public static native void setVipLevel(String vipLevel);

    public static native void setPackageName(String packageName);

    public static native void setAdid(String reqfrom);

    public static native void setPayExtra(String payExtra);

    private static native void setShowLog(String status, String level);
    
    /**
     * Converts both values by string concatenation before handing them to setShowLog, so
     * setPrint(true, 3) sends "true" and "3".
     */
    public static void setPrint(boolean status, int level) {
        setShowLog(status + "", level + "");
    }

    // These are the methods to get request type,result code,result message.
    public static native int getPassportRequestType();

    public static native int getPassportResponse();

    /**
     * This text becomes the body of the success or failure dialog on the card payment screen.
     */
    public static native String getPassportMessage();

    public static native int getPassportLoginType();

    public static native String getPassportHost();

    // These are the methods to get event information
    public static native String getLoginPassportAccount();

    public static native String getLoginPassportAccountId();

    public static native String getLoginToken();

    public static native String getExt();

    public static native String getIdentityNumber();

    public static native String getAccountRegisterTime();

    public static native String getAccountDeviceId();

    public static native String getAccountMobile();

    public static native String getAccountMail();

    public static native String getLoginGameName();

    public static native String getQueryPayResult();

    public static native String getPayResult();


}
