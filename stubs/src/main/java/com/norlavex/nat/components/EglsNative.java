/*
 * Stand-in for the native passport core of the Egls SDK. Each request goes to the in-memory
 * PassportServer stand-in and is answered asynchronously on the main looper: the getters are set
 * first, then the broadcast com.norlavex.support.RECEIVER is sent to the app's own package with the
 * extras state (1 = answered), requestCode and responseCode (Action.Request / Action.Response
 * ordinals) and message. The session token is kept in the app's preferences, as a real core keeps
 * its user record. Payments create an order; the stand-in never charges anything.
 */
package com.norlavex.nat.components;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.stubs.passport.PassportServer.Account;
import com.norlavex.stubs.passport.PassportServer.Result;
import com.norlavex.stubs.passport.PassportServer.Status;
import com.norlavex.support.base.Action.Request;
import com.norlavex.support.base.Action.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Call initApplication before any request, because answers and preferences both use the
 * Application it stores; it also restores the account from the token saved earlier. Each request's
 * work runs only when a test idles the main looper, and a thrown exception becomes Response.FAIL
 * with the exception's message. The results stay in static fields: the token, account, trade
 * result, charge detail, channel ids and captcha destination. Getters read those fields once the
 * broadcast arrives. After init, only a successful signIn replaces the token, while session
 * requests replace only the account. release empties only the settings map.
 */
public class EglsNative {

    private static final String RECEIVER = "com.norlavex.support.RECEIVER";

    private static Application app;
    private static final Map<String, String> settings = new HashMap<>();
    private static String token;
    private static Account account;
    private static String userNewSign = "";
    private static String passportUrl = "";
    private static String channelAccessToken = "";
    private static String channelOpenId = "";
    private static String tradeResult = "";
    private static String chargeDetail = "";
    private static String captchaDestination;

    // ---- lifecycle ----

    public static void initApplication(Application application) {
        app = application;
        token = prefs().getString("token", null);
        Result r = PassportServer.get().query(token);
        account = r.status == Status.OK ? r.account : null;
    }

    public static void release() {
        settings.clear();
    }

    // ---- state ----

    public static boolean isHaveUserRecord() {
        return account != null;
    }

    public static boolean isMultiBindMail() {
        return account != null && !account.mail.isEmpty();
    }

    public static boolean isMultiBindMobile() {
        return account != null && !account.mobile.isEmpty();
    }

    public static boolean isMultiBindWechat() {
        return hasChannel("WE_CHAT");
    }

    public static boolean isMultiBindQQ() {
        return hasChannel("QQ");
    }

    public static boolean isMultiBindGoogle() {
        return hasChannel("GOOGLE");
    }

    public static boolean isMultiBindFacebook() {
        return hasChannel("FACEBOOK");
    }

    public static boolean isMultiBindCR() {
        return hasChannel("CR");
    }

    public static boolean isMultiBindLINE() {
        return hasChannel("LINE");
    }

    // ---- getters ----

    public static String getUserId() {
        return account == null ? "" : account.uid;
    }

    public static String getUserToken() {
        return token == null ? "" : token;
    }

    /** The passport account name, unique per account. */
    public static String getUserPassport() {
        return account == null ? "" : account.name;
    }

    public static String getUserMobile() {
        return account == null ? "" : account.mobile;
    }

    public static String getUserMail() {
        return account == null ? "" : account.mail;
    }

    public static String getUserNewSign() {
        return userNewSign;
    }

    public static String getUserIdentityNumber() {
        return account == null ? "" : account.identityNumber;
    }

    public static String getPassportUrl() {
        return passportUrl;
    }

    public static String getClientVersionStatus() {
        return PassportServer.get().clientVersionStatus;
    }

    public static String getAgreementURI() {
        return "/agreement";
    }

    public static String getPolicyURI() {
        return "/policy";
    }

    public static String getPortalURL() {
        return "http://" + passportUrl + "/portal";
    }

    public static String[] getAreaCodeInfos() {
        return new String[]{"{\"name\":\"Taiwan\",\"code\":\"00886\"}", "{\"name\":\"Hong Kong\",\"code\":\"00852\"}",
                "{\"name\":\"Korea\",\"code\":\"00082\"}", "{\"name\":\"Japan\",\"code\":\"00081\"}"};
    }

    public static String getChannelAccessToken() {
        return channelAccessToken;
    }

    public static String getChannelOpenId() {
        return channelOpenId;
    }

    public static String getTradeResult() {
        return tradeResult;
    }

    /** The recharge records, one "order,date,cost,status" line each. */
    public static String getChargeDetail() {
        return chargeDetail;
    }

    // ---- requests ----

    public static void requestEglsSdkProfile(String serverType, String domain) {
        answer(Request.REQUEST_POLICY, () -> {
            passportUrl = PassportServer.get().textHost();
            return ok("profile");
        });
    }

    public static void requestEglsSdkActivity(String id) {
        answer(Request.SDK_ACTIVITY, () -> ok(""));
    }

    public static void requestEglsKeepAlive() {
        // the session needs no keep-alive here; nothing is answered
    }

    public static void requestEglsMobileVerifyForRegister(String mobile) {
        answer(Request.SEND_MOBILE_REGISTER_AUTH_CODE, () -> sendCode(mobile));
    }

    public static void requestEglsMailVerifyForRegister(String mail) {
        answer(Request.SEND_MAIL_REGISTER_AUTH_CODE, () -> sendCode(mail));
    }

    public static void requestEglsMobileVerifyForBind(String mobile) {
        answer(Request.SEND_MOBILE_AUTH_CODE, () -> sendCode(mobile));
    }

    public static void requestEglsMailVerifyForBind(String mail) {
        answer(Request.SEND_MAIL_AUTH_CODE, () -> sendCode(mail));
    }

    public static void requestEglsMobileRegister(String mobile, String password, String code) {
        answer(Request.REGISTER_MOBILE, () -> signIn(PassportServer.get().register(mobile, password, code)));
    }

    public static void requestEglsMailRegister(String mail, String password, String code) {
        answer(Request.REGISTER_MAIL, () -> signIn(PassportServer.get().register(mail, password, code)));
    }

    public static void requestEglsMobileBind(String userId, String mobile, String verifyCode, String password) {
        answer(Request.BIND_MOBILE, () -> session(PassportServer.get().bind(token, mobile, password, verifyCode), Response.MOBILE_BOUND));
    }

    public static void requestEglsMailBind(String userId, String mail, String verifyCode, String password) {
        answer(Request.BIND_MAIL, () -> session(PassportServer.get().bind(token, mail, password, verifyCode), Response.MAIL_BOUND));
    }

    /** Moves the bound mobile to the given number, with the code sent to it. */
    public static void requestEglsMobileRebind(String mobile, String verifyCode) {
        answer(Request.REBIND_MOBILE, () -> session(PassportServer.get().bind(token, mobile, null, verifyCode), Response.MOBILE_BOUND));
    }

    public static void requestEglsMailRebind(String mail, String verifyCode) {
        answer(Request.REBIND_MAIL, () -> session(PassportServer.get().bind(token, mail, null, verifyCode), Response.MAIL_BOUND));
    }

    public static void requestEglsAccountLogin(String user, String password) {
        answer(Request.LOGIN, () -> signIn(PassportServer.get().login(user, password)));
    }

    public static void requestEglsGuestLogin(String udid) {
        answer(Request.LOGIN_QUICK, () -> udid == null || udid.isEmpty() ? fail(Response.LOGIN_FAIL, "no device id")
                : signIn(PassportServer.get().guestLogin(udid)));
    }

    /**
     * Third-party login; extra is the Action.Request ordinal of the channel, echoed as the request code.
     * GamePlus signs in with its user id alone; Crunchyroll sends its sign-in's expiry (seconds since 1970).
     */
    public static void requestChannelAuth(String extra, String oauthId, String oauthAccessToken, String oauthRefreshToken) {
        Request request = Request.values()[Integer.parseInt(extra)];
        answer(request, () -> {
            if (request != Request.LOGIN_THIRD_GAMEPLUS && (oauthAccessToken == null || oauthAccessToken.isEmpty())) {
                return fail(Response.LOGIN_FAIL, "invalid channel token");
            }
            if (request == Request.LOGIN_THIRD_CR && Long.parseLong(oauthRefreshToken) < System.currentTimeMillis() / 1000) {
                return fail(Response.LOGIN_FAIL, "channel sign-in expired");
            }
            String channelUserId = oauthId == null || oauthId.isEmpty() ? "code:" + oauthAccessToken : oauthId;
            channelAccessToken = oauthAccessToken;
            channelOpenId = channelUserId;
            return signIn(PassportServer.get().channelLogin(channel(request), channelUserId));
        });
    }

    public static void requestChannelBind(String extra, String oauthId, String oauthAccessToken, String oauthRefreshToken) {
        Request request = Request.values()[Integer.parseInt(extra)];
        answer(request, () -> {
            String channelUserId = oauthId == null || oauthId.isEmpty() ? "code:" + oauthAccessToken : oauthId;
            channelAccessToken = oauthAccessToken;
            channelOpenId = channelUserId;
            return session(PassportServer.get().bindChannel(token, channel(request), channelUserId), Response.BIND_CHANNEL_PRESENT);
        });
    }

    /** Sends a code to a mobile ("MOBILE") or mail ("MAIL"); extra is the Action.Request ordinal to echo. */
    public static void requestEglsCaptchaSend(String account, String type, String extra) {
        answer(Request.values()[Integer.parseInt(extra)], () -> sendCode(account));
    }

    /** Checks the code sent last without using it up. */
    public static void requestEglsCaptchaValidate(String code) {
        answer(Request.CAPTCHA_VALIDATE, () -> captchaDestination != null
                && PassportServer.get().checkCode(captchaDestination, code) ? ok("code accepted")
                : fail(Response.AUTH_CODE_WRONG, "wrong verification code"));
    }

    public static void requestEglsPasswordReset(String account, String code) {
        answer(Request.RESET_PASSWORD, () -> result(PassportServer.get().resetPassword(account, code), null));
    }

    public static void requestEglsPasswordModify(String oldPassword, String newPassword) {
        answer(Request.CHANGE_PASSWORD, () -> session(PassportServer.get().changePassword(token, oldPassword, newPassword), null));
    }

    public static void requestEglsAccountQuery() {
        answer(Request.QUERY_ACCOUNT, () -> session(PassportServer.get().query(token), null));
    }

    public static void requestIdentityCardVerify(String name, String idCard) {
        answer(Request.REAL_NAME_AUTHENTICATION, () -> session(PassportServer.get().verifyIdentity(token, name, idCard), null));
    }

    public static void queryPay() {
        answer(Request.QUERY_PAY, () -> {
            Result r = PassportServer.get().query(token);
            if (r.status != Status.OK) {
                return result(r, null);
            }
            StringBuilder sb = new StringBuilder();
            for (PassportServer.Order o : PassportServer.get().orders(token)) {
                sb.append(sb.length() == 0 ? "" : "\n").append(o.id).append(',').append(o.date).append(',')
                        .append(o.amount).append(',').append(o.status);
            }
            chargeDetail = sb.toString();
            return ok("ok");
        });
    }

    // ---- payments: each creates an order and hands out what the pay channel needs to start ----

    public static void aliPay(String productId, String amount, String cpOrderInfo) {
        pay(Request.ALI, productId, amount, "ALIPAY", o -> "out_trade_no=" + o.id + "&total_amount=" + o.amount + "&subject=" + o.productId);
    }

    public static void wxPay(String productId, String amount, String cpOrderInfo) {
        pay(Request.WX, productId, amount, "WECHAT", o -> new JSONObject().put("partnerid", "stub-partner")
                .put("prepayid", o.id).put("noncestr", Long.toHexString(System.nanoTime()))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", Integer.toHexString(o.id.hashCode())).toString());
    }

    public static void googlePay(String productId, String amount, String cpOrderInfo) {
        pay(Request.GOOGLE, productId, amount, "GOOGLE", o -> o.id);
    }

    public static void oneStorePay(String productId, String amount, String cpOrderInfo) {
        pay(Request.ONE_STORE, productId, amount, "ONESTORE", o -> o.id);
    }

    /** type "2" is the web flow (a URL to open), otherwise a MyCard auth code. */
    public static void myCardPay(String productId, String amount, String cpOrderInfo, String productName, String type, String isSandbox) {
        pay(Request.MYCARD, productId, amount, "MYCARD", o -> "2".equals(type) ? payUrl(o) : "AUTH" + o.id);
    }

    public static void gashPay(String productId, String cost, String cpOrderInfo, String currency, String ip) {
        pay(Request.GASH, productId, cost, "GASH", o -> o.id + "|" + currency + ":" + o.amount);
    }

    public static void adyenPay(String productId, String cost, String cpOrderInfo, String country, String locale,
                                String pspReference, String paymentSession) {
        pay(Request.ADYEN, productId, cost, "ADYEN", o -> o.id + "|" + java.net.URLEncoder.encode("session:" + o.id, "UTF-8"));
    }

    public static void ecPay(String productId, String amount, String cpOrderInfo) {
        pay(Request.EC, productId, amount, "ECPAY", o -> new JSONObject().put("order",
                new JSONObject().put("MerchantTradeNo", o.id).put("TotalAmount", o.amount).toString())
                .put("callbackURL", "http://" + PassportServer.get().textHost() + "/pay").toString());
    }

    public static void ebPay(String productId, String amount, String cpOrderInfo) {
        pay(Request.EB, productId, amount, "EBPAY", o -> new JSONObject().put("order",
                new JSONObject().put("OrderId", o.id).put("Amount", o.amount).toString())
                .put("callbackURL", "http://" + PassportServer.get().textHost() + "/pay").toString());
    }

    /** Carrier card: the card is checked by the server, which charges nothing here. */
    public static void cardPay(String price, String productId, String cpOrderInfo, String carrierCode, String serial, String pin) {
        answer(Request.CARD, () -> {
            Result r = PassportServer.get().query(token);
            if (r.status != Status.OK) {
                return result(r, null);
            }
            PassportServer.get().createOrder(token, productId, price, "CARD_" + carrierCode);
            return fail(Response.FAIL, "card not accepted: the card has no balance");
        });
    }

    // ---- setters: stored only ----

    public static void setPassportUrl(String value) { settings.put("passportUrl", value); }
    public static void setFrom(String value) { settings.put("from", value); }
    public static void setEnableLog(String value) { settings.put("enableLog", value); }
    public static void setPackage(String value) { settings.put("package", value); }
    public static void setClientVersion(String value) { settings.put("clientVersion", value); }
    public static void setSdkVersion(String value) { settings.put("sdkVersion", value); }
    public static void setMac(String value) { settings.put("mac", value); }
    public static void setUdid(String value) { settings.put("udid", value); }
    public static void setDevice(String value) { settings.put("device", value); }
    public static void setBrand(String value) { settings.put("brand", value); }
    public static void setChip(String value) { settings.put("chip", value); }
    public static void setImei(String value) { settings.put("imei", value); }
    public static void setAndroidId(String value) { settings.put("androidId", value); }
    public static void setSerialNo(String value) { settings.put("serialNo", value); }
    public static void setPlatformVersion(String value) { settings.put("platformVersion", value); }
    public static void setPlatformIsRoot(String value) { settings.put("platformIsRoot", value); }
    public static void setLocale(String value) { settings.put("locale", value); }
    public static void setAppId(String value) { settings.put("appId", value); }
    public static void setWeChatAppId(String value) { settings.put("weChatAppId", value); }
    public static void setQQAppId(String value) { settings.put("qqAppId", value); }
    public static void setGoogleClientId(String value) { settings.put("googleClientId", value); }
    public static void setFacebookApplicationId(String value) { settings.put("facebookApplicationId", value); }
    public static void setAliAppId(String value) { settings.put("aliAppId", value); }
    public static void setOneStoreAppId(String value) { settings.put("oneStoreAppId", value); }
    public static void setAdid(String value) { settings.put("adid", value); }
    public static void setUserSubgame(String value) { settings.put("subgame", value); }
    public static void setUserRoleId(String value) { settings.put("roleId", value); }
    public static void setUserLevel(String value) { settings.put("level", value); }
    public static void setUserVipLevel(String value) { settings.put("vipLevel", value); }

    // ---- internals ----

    private interface Call {
        Object[] run() throws Exception;
    }

    private interface OrderInfo {
        String make(PassportServer.Order order) throws Exception;
    }

    /** Runs the call on the main looper, after the caller returns, and broadcasts its answer. */
    private static void answer(Request request, Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object[] answer;
            try {
                answer = call.run();
            } catch (Exception e) {
                answer = fail(Response.FAIL, String.valueOf(e.getMessage()));
            }
            Intent intent = new Intent(RECEIVER).setPackage(app.getPackageName());
            intent.putExtra("state", 1);
            intent.putExtra("requestCode", request.ordinal());
            intent.putExtra("responseCode", ((Response) answer[0]).ordinal());
            intent.putExtra("message", (String) answer[1]);
            app.sendBroadcast(intent);
        });
    }

    private static Object[] ok(String message) {
        return new Object[]{Response.SUCCESS, message};
    }

    private static Object[] fail(Response response, String message) {
        return new Object[]{response, message};
    }

    private static Object[] sendCode(String destination) {
        captchaDestination = destination;
        PassportServer.get().sendCode(destination);
        return ok("verification code sent");
    }

    /** A login answer: the session becomes this account's. */
    private static Object[] signIn(Result r) {
        if (r.status == Status.OK) {
            userNewSign = r.account.logins == 1 ? "0" : "1";
            token = r.token;
            account = r.account;
            prefs().edit().putString("token", token).apply();
        }
        return result(r, null);
    }

    /** An answer to a request made with the session. */
    private static Object[] session(Result r, Response taken) {
        if (r.status == Status.OK) {
            account = r.account;
        }
        return result(r, taken);
    }

    private static Object[] result(Result r, Response taken) {
        switch (r.status) {
            case OK:
                return ok(r.message);
            case WRONG_PASSWORD:
                return fail(Response.AUTHENTICATION_FAIL, r.message);
            case WRONG_CODE:
                return fail(Response.AUTH_CODE_WRONG, r.message);
            case UNKNOWN_ACCOUNT:
                return fail(Response.ACCOUNT_NOT_EXIST, r.message);
            case TAKEN:
                return fail(taken == null ? Response.ACCOUNT_REPEAT : taken, r.message);
            case CHANNEL_TAKEN:
                return fail(Response.BIND_CHANNEL_PRESENT, r.message);
            case INVALID_TOKEN:
                return fail(Response.LOGIN_FAIL, r.message);
            default:
                return fail(Response.FAIL, r.message);
        }
    }

    private static void pay(Request request, String productId, String amount, String channel, OrderInfo info) {
        answer(request, () -> {
            tradeResult = "";
            PassportServer.Order o = PassportServer.get().createOrder(token, productId, amount, channel);
            if (o == null) {
                return fail(Response.LOGIN_FAIL, "invalid token");
            }
            tradeResult = info.make(o);
            return ok("order created");
        });
    }

    private static String payUrl(PassportServer.Order o) {
        return "http://" + PassportServer.get().textHost() + "/pay?order=" + o.id;
    }

    /** LOGIN_THIRD_GOOGLE and BIND_THIRD_GOOGLE are both the channel GOOGLE. */
    private static String channel(Request request) {
        return request.name().replace("LOGIN_THIRD_", "").replace("BIND_THIRD_", "");
    }

    private static boolean hasChannel(String channel) {
        return account != null && account.channels.containsKey(channel);
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences("egls_native", Context.MODE_PRIVATE);
    }
}
